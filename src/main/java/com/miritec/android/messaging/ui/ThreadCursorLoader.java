/*
 * Loads the message threads of one circle. loadInBackground is replaced, so CursorLoader's URI and
 * projection settings are never used.
 */
package com.miritec.android.messaging.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.miritec.android.messaging.data.MessagingHelperEx;

public class ThreadCursorLoader extends CursorLoader {

    public ThreadCursorLoader(Context context, String circleId) {
        super(context);
        this.context = context;
        this.threadId = circleId;
    }

    @Override
    public Cursor loadInBackground() {
        // Queries with the id passed to the constructor as circleId.
        return MessagingHelperEx.getInstance(context).getThreadsForCircle(threadId);
    }

    private final String threadId;
    private final Context context;
}
