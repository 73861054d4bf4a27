/*
 * Declares a ResultReceiver subclass whose null handler makes results arrive on the sending
 * thread.
 */
package com.miritec.android.services.requestservice;

import android.os.ResultReceiver;

public class ServiceRequestManager {
    private final class RequestReceiver extends ResultReceiver {

        protected RequestReceiver() {
            super(null);
        }
    }
}
