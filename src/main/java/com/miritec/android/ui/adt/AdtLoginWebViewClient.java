package com.miritec.android.ui.adt;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The provider's own login page. After each page load the login script runs in it; once it yields
 * the sites' authorization, AuthTask sends it. The progress dialog is dismissed when the first page
 * has loaded.
 */
class AdtLoginWebViewClient extends WebViewClient {
    final ADTLoginActivity activity;
    final String js;
    final String url;
    private boolean authSent;

    AdtLoginWebViewClient(ADTLoginActivity activity, String js, String url) {
        this.activity = activity;
        this.js = js;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String loadedUrl) {
        super.onPageFinished(view, loadedUrl);
        if (activity.progressDialog != null && activity.progressDialog.isAdded()) {
            activity.progressDialog.dismiss();
        }
        if (TextUtils.isEmpty(js) || authSent) {
            return;
        }
        view.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The script's result arrives as a JSON value: "null" or a quoted string.
                if (value == null || "null".equals(value) || "\"\"".equals(value) || authSent) {
                    return;
                }
                String auth = value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
                authSent = true;
                activity.new AuthTask().execute(auth);
            }
        });
    }
}
