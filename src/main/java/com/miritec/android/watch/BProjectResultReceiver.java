/*
 * Relays the outcome of an active-circle refresh. When constructed with broadcastOnFinish set,
 * each result code it receives is broadcast on the RECEIVING_ACTIVE_CIRCLE_FINISHED app intent,
 * which BProjectMainAppReceiver turns into a data update request only for code 1.
 */
package com.miritec.android.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.miritec.android.shared.SharedIntents;

public class BProjectResultReceiver extends ResultReceiver {

    private Context context;
    private static final String TAG = "BProjectResultReceiver";
    private boolean broadcastOnFinish = false;
    public BProjectResultReceiver(Handler handler, Context context, boolean broadcastOnFinish) {
        super(handler);
        this.context = context;
        this.broadcastOnFinish = broadcastOnFinish;
    }
    
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With broadcastOnFinish false the result is dropped; resultData is never forwarded.
        super.onReceiveResult(resultCode, resultData);
        if (broadcastOnFinish){
            Intent intent = SharedIntents.getAppIntent(context, ".sap.RECEIVING_ACTIVE_CIRCLE_FINISHED");
            intent.putExtra("com.miritec.service.EXTRA_WATCH_RESULT_CODE", resultCode);
            context.sendBroadcast(intent);
                    
        }

    }

}
