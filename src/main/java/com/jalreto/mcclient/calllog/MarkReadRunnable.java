/*
 * Runs LoadTask.countUnread off the calling thread, which marks missed calls read and updates the
 * fragment's hasEntries.
 */
package com.jalreto.mcclient.calllog;

final class MarkReadRunnable implements Runnable {
    final LoadTask loadTask;
    MarkReadRunnable(LoadTask loadTask) {
        this.loadTask = loadTask;
    }
    @Override
    public final void run() {
        loadTask.countUnread();
    }
}
