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
    public void b(Cursor data) {
        swapCursor(data);
    }

    @Override
    public void a(Cursor data) {
        closeCursor(data);
    }

    @Override
    public Cursor d() {
        return loadCursor();
    }

    private Cursor cursor;

    public void closeCursor(Cursor cursor) { if(cursor != null && !cursor.isClosed()) cursor.close(); }

    // Keeps the new cursor, delivers it if started and closes the previous one
    public void swapCursor(Cursor cursor) {
        if(p()) {
            if(cursor != null) cursor.close();
            return;
        }

        Cursor current = this.cursor;
        this.cursor = cursor;

        if(n()) {
            super.b(cursor);
        }

        if(current != null && current != cursor && !current.isClosed()) {
            current.close();
        }
    }

    @Override
    protected void i() {
        if(cursor != null) swapCursor(cursor);
        else s();
    }

    @Override
    protected void j() {
        r();
    }

    @Override
    protected void k() {
        super.k();
        j();
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
