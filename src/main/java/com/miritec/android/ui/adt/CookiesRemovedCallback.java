package com.miritec.android.ui.adt;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.miritec.android.utils.Logger;

/**
 * Ends the cookie removal before a web login: the removal is written to storage once it is done.
 */
class CookiesRemovedCallback implements ValueCallback<Boolean> {
    final ADTLoginActivity activity;

    CookiesRemovedCallback(ADTLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        Logger.debug("ADTLoginActivity", "cookies removed: " + removed);
        CookieManager.getInstance().flush();
    }
}
