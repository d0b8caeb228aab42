/*
 * Fragment that lists contacts and lets the user tick them. Ticked contact ids are held in a
 * static list, loaded lazily from SettingsStore as a JSON array and written back after every
 * change. The adapter binds each row against this list. onDestroyView pushes the selection to
 * ContactLookup only when the adapter reported a change.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactLookup;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public final class PresenceContactsListFragment extends ListFragment {
    static String TAG = "PresenceContactsListFragment";
    public static final String SELECTED_CONTACTS_KEY = "selected_contacts_ids";
    private static PresenceContactsAdapter adapter;
    private static ArrayList selectedIds;
    private static ListView listView;
    /**
     * Set by the adapter when a toggle changed ContactLookup; cleared once updateSelection has run
     * in onDestroyView.
     */
    boolean selectionChanged;

    /**
     * Joins the getWorkTel2 value with the configured domain, so "123" and domain d give "123@d";
     * returns null when that value is empty.
     */
    public final String getContactAddress(Contact contact) {
        return AppUtils.isEmpty(contact.getWorkTel2(getActivity()))
               ? null : contact.getWorkTel2(getActivity()) + "@" + AppSettings.getDomain();
    }

    /**
     * Loads from storage on first use only; later calls return the same cached list, so the stored
     * value is not read again.
     */
    public static ArrayList getSelectedContacts(Context context) {
        if (selectedIds == null)
            loadSelectedContactsIds(context);
        return selectedIds;
    }

    /**
     * Repopulates the adapter from a snapshot copy of the list; does nothing when either the list
     * or the adapter is null.
     */
    private static void refreshAdapter(ArrayList contacts) {
        if (contacts != null && adapter != null) {
            adapter.clear();
            Iterator iterator = new CopyOnWriteArrayList<>(contacts).iterator();
            while (iterator.hasNext()) {
                adapter.add(iterator.next());
            }
        }
    }

    private static ArrayList getAllContacts() {
        return ContactLookup.getContacts();
    }

    private static JSONArray loadSelectedContactsIds(Context context) {
        // The default "[]" gives an empty selection when nothing has been stored.
        String settingsValue = SettingsStore.getString(context, "IMSettings", SELECTED_CONTACTS_KEY, "[]");
        selectedIds = new ArrayList<>();
        JSONArray array = null;
        // If the stored text cannot be parsed, selectedIds stays empty and null is returned; if
        // one element fails, the ids read before it are kept.
        try {
            array = new JSONArray(settingsValue);
            for (int i = 0; i < array.length(); i++)
                selectedIds.add(array.getLong(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private static void saveSelectedContactsIds(Context context) {
        // Nothing is written before the list has been loaded; a save error is only logged.
        if (selectedIds != null) {
            try {
                SettingsStore.putString(context, "IMSettings", SELECTED_CONTACTS_KEY,
                                        new JSONArray(selectedIds).toString());
            } catch (Exception e) {
                AppUtils.log(TAG, "Exception saving the selected contacts:", e);
            }
        }
    }

    public static void selectContactWithId(Context context, long id) {
        AppUtils.log(TAG, "setSelectedContactsIds: new id: " + id, LogLevel.DEBUG);
        ArrayList selectedContacts = getSelectedContacts(context);
        // Adds without a duplicate check; the adapter calls this only for an id that is not yet
        // selected.
        selectedContacts.add(id);
        saveSelectedContactsIds(context);
    }

    public static void unselectContactWithId(Context context, long id) {
        AppUtils.log(TAG, "unselectContactWithId: new id: " + id, LogLevel.DEBUG);
        ArrayList selectedContacts = getSelectedContacts(context);
        // The long is boxed to a Long, so this removes the first equal element by value, not an
        // element by index.
        selectedContacts.remove(id);
        saveSelectedContactsIds(context);
    }

    public static boolean isContactSelected(Context context, long fid) {
        // Id 0 counts as no contact and is never reported as selected.
        if (fid == 0L)
            return false;
        // The boxed Long matches the Long values parsed from JSON or added by selectContactWithId.
        return getSelectedContacts(context).contains(fid);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Stored in the static field that refreshAdapter and onResume read; each new view replaces
        // the previous adapter.
        adapter = new PresenceContactsAdapter(this, getActivity());
        View view = inflater.inflate(R.layout.presence_contacts_list_main, container, false);
        setListAdapter(adapter);
        return view;
    }

    public final void onDestroyView() {
        // Pushes the selection to ContactLookup at most once per view, and only if a toggle
        // touched it.
        if (selectionChanged) {
            ContactLookup.updateSelection(getActivity());
            selectionChanged = false;
        }
        super.onDestroyView();
    }

    public final void onResume() {
        super.onResume();
        // Rows are rebuilt on each resume from a copy of the current contact list, so changes made
        // while paused show up.
        ArrayList contacts = ContactLookup.getContacts();
        if (contacts != null && adapter != null) {
            adapter.clear();
            Iterator iterator = new CopyOnWriteArrayList<>(contacts).iterator();
            while (iterator.hasNext()) {
                adapter.add(iterator.next());
            }
        }
    }
}
