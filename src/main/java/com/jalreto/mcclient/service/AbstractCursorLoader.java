/*
 * Loads a Cursor on a background thread through the abstract loadCursor and keeps the latest one
 * cached. Every result, from a load or a restart, goes through deliverCursor, which swaps the
 * cache, publishes only while started and then closes the replaced cursor. Results that arrive
 * after a cancel or a reset are closed instead of kept.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class AbstractCursorLoader extends AsyncTaskLoader {

    /**
     * Owned by the loader: it is closed on reset or when a different cursor replaces it.
     */
    private Cursor cursor;

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }

    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void onCanceled(Object data) {
        closeCursor((Cursor) data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        closeCursor(cursor);
        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverCursor(cursor);
        }
        // A cached cursor is shown at once, but a fresh load still runs if the content changed
        // while stopped or nothing is cached yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;
        cursor.close();
    }

    private void deliverCursor(Cursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is reset. We don't need the result.
            if (cursor != null) cursor.close();
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) super.deliverResult(cursor);
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) closeCursor(oldCursor);
    }
}
