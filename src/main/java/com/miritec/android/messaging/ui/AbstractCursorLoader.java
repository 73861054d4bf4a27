/*
 * Loads a Cursor on a background thread through the subclass's loadCursor and manages its
 * lifetime. The loader keeps the latest cursor, hands it over while started, and closes cursors
 * that are replaced, cancelled or left over at reset.
 */
package com.miritec.android.messaging.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    @Override
    public void deliverResult(Cursor data) {
        // Delivery goes through swapCursor, so the previous cursor is closed only after the new
        // one is handed over.
        swapCursor(data);
    }

    @Override
    public void onCanceled(Cursor data) {
        closeCursor(data);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    private Cursor cursor;

    public void closeCursor(Cursor cursor) { if(cursor != null && !cursor.isClosed()) cursor.close(); }

    // Keeps the new cursor, delivers it if started and closes the previous one
    public void swapCursor(Cursor cursor) {
        // After a reset nobody receives the cursor, so it is closed here instead of kept.
        if(isReset()) {
            if(cursor != null) cursor.close();
            return;
        }

        Cursor current = this.cursor;
        this.cursor = cursor;

        if(isStarted()) {
            super.deliverResult(cursor);
        }

        if(current != null && current != cursor && !current.isClosed()) {
            current.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is delivered again without running another query.
        if(cursor != null) swapCursor(cursor);
        else forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
