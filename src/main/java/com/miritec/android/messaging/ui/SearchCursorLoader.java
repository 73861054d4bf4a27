/*
 * Loads the messages that match a search query through MessagingHelperEx.
 */
package com.miritec.android.messaging.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miritec.android.messaging.data.MessagingHelperEx;

public class SearchCursorLoader extends AbstractCursorLoader {

    public SearchCursorLoader(Context context, String query) {
        super(context);
        this.context = context;
        this.query = query;
    }

    @Override
    public Cursor loadCursor() {
        // An empty or null query skips the lookup, and the loader delivers a null cursor.
        if (!TextUtils.isEmpty(query)) {
            return MessagingHelperEx.getInstance(context).getMessages(query);
        }
        return null;
    }

    private final Context context;
    private String query;
}
