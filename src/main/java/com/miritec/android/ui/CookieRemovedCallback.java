package com.miritec.android.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * Called once the web view's cookies are removed: writes the now empty cookie store to disk, so
 * the page that loads next starts without a session.
 */
class CookieRemovedCallback implements ValueCallback<Boolean> {

    private final WebviewActivity activity;

    CookieRemovedCallback(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        if (!activity.isFinishing()) {
            CookieManager.getInstance().flush();
        }
    }
}
