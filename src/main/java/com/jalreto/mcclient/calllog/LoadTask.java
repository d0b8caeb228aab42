/*
 * Runs one call-history database task for CallHistoryFragment, chosen by the task code.
 * computeResult does the database work through CallHistory, using the fragment instance's
 * activity, and does nothing when that instance is gone. onResult acts only on success: it refills
 * or clears the static adapter and updates the fragment's loaded flag and empty view. When
 * markRead is set, it then starts MarkReadRunnable on its own thread, which updates hasEntries.
 */
package com.jalreto.mcclient.calllog;

import android.view.View;

import com.jalreto.mcclient.util.CallbackRunnable;

import java.util.ArrayList;
import java.util.List;

final class LoadTask extends CallbackRunnable {
    final CallHistoryFragment fragment;
    /**
     * When true, a successful task is followed by marking missed calls read.
     */
    private final boolean markRead;
    /**
     * Same codes as the fragment: 1 to 4 load, 10 marks read, 20 deletes all.
     */
    private final int filterType;

    public LoadTask(CallHistoryFragment callHistoryFragment, int type, boolean markAll) {
        fragment = callHistoryFragment;
        filterType = type;
        markRead = markAll;
    }

    /**
     * Type 0 loads all entries; 1, 2 and 3 go to getEntriesByType. Returns null when the fragment
     * instance is gone, otherwise a list, which is empty when nothing matches. Each CallEntry is
     * wrapped with its index in the result.
     */
    private List loadFromDb(int type) {
        List<CallListEntry> entries;
        if (CallHistoryFragment.instance == null) {
            entries = null;
        } else {
            List et = null;
            entries = null;
            if (type == 0) {
                et = CallHistory.getInstance(CallHistoryFragment.instance.
                        getActivity()).getAllEntries();
            } else {
                et = CallHistory.getInstance(CallHistoryFragment.instance.
                        getActivity()).getEntriesByType(type);
            }
            if (et != null && !et.isEmpty()) {
                entries = new ArrayList<CallListEntry>(et.size());
                for (int j = 0; j < et.size(); j++) {
                    CallListEntry e = new CallListEntry(fragment, (CallEntry) et.get(j), j);
                    entries.add(e);
                }
            } else {
                entries = new ArrayList<CallListEntry>();
            }
            // A load always resets hasEntries, whatever the result.
            fragment.hasEntries = false;

        }
        return entries;

    }

    /**
     * Returns the count that markMissedCallsRead reports, or 0 without an instance, and sets
     * hasEntries to whether it was positive.
     */
    final int countUnread() {
        int unreadCount;
        if (CallHistoryFragment.instance != null) {
            unreadCount = CallHistory.getInstance(CallHistoryFragment.instance.getActivity()).markMissedCallsRead();
        } else {
            unreadCount = 0;
        }
        if (unreadCount > 0) {
            fragment.hasEntries = true;
        } else {
            fragment.hasEntries = false;
        }
        return unreadCount;
    }

    // task types: 1-4 load all/incoming/outgoing/missed, 10 mark read, 20 delete all
    @Override
    protected final void onResult(boolean success) {
        if (success) {
            switch (filterType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // A null adapter means the view was destroyed, so the result is dropped and
                    // loaded stays unchanged.
                    if (CallHistoryFragment.callLogAdapter != null) {
                        CallHistoryFragment.callLogAdapter.clear();
                        // Null entries mean the instance vanished during the load; the list is
                        // emptied but the empty view is not updated.
                        if (fragment.entries != null) {
                            CallHistoryFragment.callLogAdapter.addEntries(fragment.entries);
                            CallHistoryFragment.callLogAdapter.notifyDataSetChanged();
                            fragment.updateEmptyView();
                        } else {
                            CallHistoryFragment.callLogAdapter.notifyDataSetChanged();
                        }
                        fragment.loaded = true;
                    }
                    break;

                // The cached list and the adapter are both cleared, and the empty view is shown
                // directly.
                case 20:
                    if (fragment.entries != null) {
                        fragment.entries.clear();
                    }
                    if (CallHistoryFragment.callLogAdapter != null) {
                        CallHistoryFragment.callLogAdapter.clear();
                        CallHistoryFragment.callLogAdapter.notifyDataSetChanged();
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case 10:
                    break;

            }
            // Chained after any successful task type, on a separate thread.
            if (markRead) {
                new Thread(new MarkReadRunnable(this), "CallHistoryFragment-DBHandler-markRead").start();
            }
        }
    }

    @Override
    protected final boolean computeResult() {
        boolean success = false;
        switch (filterType) {
            case 1:
                // filterType n loads type n - 1, so 1 loads all and 4 loads missed calls.
                fragment.entries = loadFromDb(0);
                success = true;
                break;
            case 2:
                fragment.entries = loadFromDb(1);
                success = true;
                break;
            case 3:
                fragment.entries = loadFromDb(2);
                success = true;
                break;
            case 4:
                fragment.entries = loadFromDb(3);
                success = true;
                break;
            case 20:
                // Deletion fails without an instance, so onResult leaves the list alone.
                if (CallHistoryFragment.instance != null) {
                    CallHistory.getInstance(CallHistoryFragment.instance.getActivity()).clearAll();
                    success = true;
                }
                break;
            case 10:
                countUnread();
                success = true;
                break;
        }
        // An interruption from startLoad, onResume or onDestroyView turns the task into a failure.
        // fragment.entries may already be replaced by then, but the adapter update and the
        // mark-read chain are skipped.
        if (Thread.currentThread().isInterrupted()) {
            success = false;
        }
        return success;
    }
}
