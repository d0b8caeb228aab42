/*
 * Shows the call history filtered by a chosen call type and runs every database step on a
 * background thread through LoadTask. One static dbThread exists at a time: startLoad, onResume
 * and onDestroyView interrupt the current one, and an interrupted LoadTask reports failure, so its
 * result is not applied. Task codes follow the constants here: callType + 1 selects a load of all,
 * incoming, outgoing or missed calls, 10 marks missed calls read, and 20 deletes everything.
 * LoadTask shares entries, loaded, hasEntries and the static instance and callLogAdapter with this
 * class. The fragment listens to CallHistory from onCreateView until onDestroyView, and onChanged
 * reloads the list.
 */
package com.jalreto.mcclient.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.BaseFragment;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.nordemex.nfonclient.gui.R;

import java.util.List;

public class CallHistoryFragment extends BaseFragment implements View.OnKeyListener, CallListener {
   /**
    * Also used as the prefix of the worker thread names.
    */
   final String  TAG = "CallHistoryFragment";
   /*
    * Types of deferred tasks
    */
   private static final int LOAD_TYPE_ALL = 1;
   private static final int LOAD_TYPE_INCOMING = 2;
   private static final int LOAD_TYPE_OUTGOING = 3;
   private static final int LOAD_TYPE_MISSED = 4;
   /**
    * Also passed to cancelNotification as the notification id that marking read dismisses.
    */
   private static final int MARK_READ = 10;
   private static final int DELETE_ALL = 20;

   private static final int MENU_DELETE_ALL = 30;
   /**
    * Index into callTypes, from 0 for all to 3 for missed; CallTypeSelectListener sets it.
    */
   int callType = 0;
   /**
    * Static so LoadTask can reach it. It is set to null in onDestroyView, and a task that finishes
    * later then skips the UI update.
    */
   static CallHistoryAdapter callLogAdapter;
   String[] callTypes;
   TextView callTypeText;
   View emptyView;
   /**
    * Set by LoadTask.countUnread to true when marking read changed at least one missed call.
    * onSelected passes it as markAll.
    */
   boolean hasEntries;
   /**
    * True once a load result has been put into the adapter; while false, refreshList reloads even
    * without markAll.
    */
   boolean loaded;
    /**
     * Written by LoadTask on its worker thread and read when the result is applied, hence
     * volatile.
     */
    volatile List entries;
    CharSequence[] phoneTypeLabels;
   private ListView listView;
   static CallHistoryFragment instance;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      hasEntries = false;
      loaded = false;
      // The fragment is retained across configuration changes, so fields such as callType survive
      // while onCreateView rebuilds the views and adapter.
      setRetainInstance(true);
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      menu.add(Menu.FIRST + 3, MENU_DELETE_ALL, 0, R.string.recentCalls_deleteAll).setIcon(android.R.drawable.ic_menu_delete);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId == MENU_DELETE_ALL) { // Delete All
         startLoad(DELETE_ALL, false);
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }

   }

   private static Thread dbThread;

   private void startLoad(int dbTaskType, boolean markAll) {
      // Interrupting does not stop a database call already running; LoadTask checks the flag
      // afterwards and reports failure, so the replaced task changes nothing in the list.
      if (dbThread != null) {
         dbThread.interrupt();
         dbThread = null;
      }
      dbThread = new Thread(new LoadTask(this, dbTaskType, markAll), TAG + "-DBHandler-" + dbTaskType);
      dbThread.start();

   }


   @Override
   public void onResume() {
      super.onResume();
      // Any pending task is abandoned, because the reload below supersedes it.
      if (dbThread != null) {
         dbThread.interrupt();
         dbThread = null;
      }
      refreshList(true);
   }

   /**
    * markAll, or nothing loaded yet, on the visible tab: reload the current filter, chain marking
    * read and cancel the notification. The same on a hidden tab: reload without marking.
    * Otherwise: run only the mark-read task 10.
    */
   final void refreshList(boolean markAll) {
      if ((markAll || !loaded) && isCurrentTab()) {
         AppLog.logDebug(TAG, "reload list & mark read");
         // For example, callType 3 (missed) starts task 4.
         startLoad(callType + 1, true);
         if ((instance != null) && (instance.getActivity() != null)) {
            NotificationHelper nHelper = new NotificationHelper(instance.getActivity());
            nHelper.cancelNotification(MARK_READ);
         }
      } else if ((markAll || !loaded) && !isCurrentTab()) {
         AppLog.logDebug(TAG, "reload list");
         startLoad(callType + 1, false);
      } else {
         AppLog.logDebug(TAG, "mark read");
         startLoad(MARK_READ, false);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      instance = this;
      // The platform's phone type labels, which the adapter resolves through ContactLookup for
      // each named row.
      phoneTypeLabels = this.getResources().getTextArray(android.R.array.phoneTypes);
      // Each new view gets a new adapter, which replaces the static one that LoadTask fills.
      callLogAdapter = new CallHistoryAdapter(this, getActivity());
      callTypes = this.getActivity().getResources().getStringArray(R.array.history_types);
      View layout = inflater.inflate(R.layout.recent_calls, parent, false);
      listView = (ListView) layout.findViewById(android.R.id.list);
      listView.setAdapter(callLogAdapter);
      listView.setOnKeyListener(this);
      listView.setCacheColorHint(0x00000000);
      callTypeText = (TextView) layout.findViewById(R.id.callTypeText);
      // callType must lie within the range of the history_types array, or this throws.
      callTypeText.setText(callTypes[callType]);
      emptyView = layout.findViewById(android.R.id.empty);
      // The empty view stays visible until a load returns entries.
      emptyView.setVisibility(View.VISIBLE);
      final View callTypeLayout = layout.findViewById(R.id.callType);
      callTypeLayout.setOnClickListener(new CallTypeClickListener(this));
      // Paired with removeListener in onDestroyView, so onChanged fires only while the view
      // exists.
      CallHistory.addListener(this);
      return layout;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      switch (keyCode) {
         case KeyEvent.KEYCODE_BACK: {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               if (DialtactsActivity.sendCodeOnBack) {
                  SipService.getInstance().dialCode("**42", -1);
               }
            }

         }
         break;
      }
      return false;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      CallHistory.removeListener(this);
      instance = null;
      loaded = false;
      hasEntries = false;
      callLogAdapter = null;
      if (dbThread != null) {
         dbThread.interrupt();
         dbThread = null;
      }
   }

   @Override
   public final void onSelected() {
      // Dismisses the notification at once, then refreshes, with a full reload only if the last
      // mark-read found unread calls.
      super.onSelected();
      if (instance != null) {
         if ((instance.getActivity() != null)) {
            NotificationHelper nHelper = new NotificationHelper(instance.getActivity());
            nHelper.cancelNotification(CallHistoryFragment.MARK_READ);
         }
         refreshList(hasEntries);
      }
   }

   void updateEmptyView() {
      // The empty view is looked up through the activity rather than the emptyView field; any
      // exception is logged and ignored.
      if ((instance != null) && (instance.getActivity() != null)) {
         try {
            if (entries != null && !entries.isEmpty()) {
               instance.getActivity().findViewById(android.R.id.empty).setVisibility(View.GONE);
            } else {
               instance.getActivity().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }

         } catch (Exception ex) {
            AppUtils.log(TAG, ex);
         }
      }
   }

   @Override
   public final void onChanged() {
      refreshList(true);
   }

   /**
    * Hyphens are removed first, for example "030-123-45" becomes "03012345". A press-and-hold
    * shows dial options. Otherwise the number is dialed and a hosting DialtactsActivity is
    * finished. Returns false for an empty number or when SipService throws.
    */
   boolean dialNumber(String number, boolean pressAndHold) {
      boolean success = false;
      if (!AppUtils.isEmpty(number)) {
          number = number.replaceAll("-", "");
          DialtactsActivity contactsActivity = null;
          Activity activity = getActivity();
          if (activity != null) {
              if (activity instanceof DialtactsActivity) {
                  contactsActivity = (DialtactsActivity) activity;
              }
          }
          try {
              if (pressAndHold) {
                  SipService.getInstance().showDialOptions(number, getActivity(), contactsActivity);
              } else {
                  SipService.getInstance().dial(number);
                  if (contactsActivity != null) {
                      contactsActivity.finish();
                  }
              }
              success = true;
          } catch (Exception ex) {
              AppUtils.log(TAG, ex);
          }
      }
      return success;
   }

   private void showCallTypeDialog() {
      AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
      dialog.setTitle(R.string.recentCalls_change_call_type);
      CallTypeAdapter adapter = new CallTypeAdapter(this, getActivity(), callTypes);
      CallTypeSelectListener listener = new CallTypeSelectListener(this);
      dialog.setAdapter(adapter, listener);
      AlertDialog callTypeDialog = dialog.create();
      callTypeDialog.setOwnerActivity(getActivity());
      callTypeDialog.show();
   }

}
