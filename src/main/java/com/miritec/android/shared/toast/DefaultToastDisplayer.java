/*
 * Shows the string resource as a short Android toast on the given activity.
 */
package com.miritec.android.shared.toast;

import android.app.Activity;
import android.widget.Toast;

public class DefaultToastDisplayer extends ToastDisplayer {
    @Override
    public void showToast(Activity activity, int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }
}
