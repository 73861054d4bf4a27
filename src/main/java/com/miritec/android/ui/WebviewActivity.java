/*
 * Shows a web page in a WebView with a loading dialog, titled by the page path. onCreate takes the
 * path from the intent data's host, picks the title and may clear cookies. It then loads the path
 * under the app's fixed base site or, when EXTRA_USE_URL_BASE is false, the intent URI if it is
 * http or https. UrlHandlingWebViewClient decides per navigation whether to load a link, rewrap it
 * or hand it to an intent. Cancelling the dialog finishes the activity.
 */
package com.miritec.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.ui.BaseActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.utils360.error_handling.Life360SilentException;

public class WebviewActivity extends BaseActivity implements ProgressFragment.CancelListener {
    protected final String logTag = "WebviewActivity";
    private ProgressFragment loadingDialog;

    @Override
    public int getLayout() {
        return R.layout.webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent pageToView = getIntent();
        // The intent must carry data; its host serves as the path, so host app-privacy becomes
        // app-privacy/ and selects the privacy policy title.
        String url = pageToView.getData().getHost();
        boolean gotoUrlBase = pageToView.getBooleanExtra("com.miritec.android.ui.WebviewActivity.EXTRA_USE_URL_BASE", true);
        boolean clearCookies = pageToView.getBooleanExtra("com.miritec.android.ui.WebviewActivity.EXTRA_CLEAR_COOKIES", false);

        // Make sure the path ends with a slash
        if (!url.endsWith("/")) {
            url = url + "/";
        }

        int titleStringResource = R.string.app_name;
        if (url.startsWith("app-privacy/")) {
            titleStringResource = R.string.privacy_policy;
        }
        else if (url.startsWith("app-tos/")) {
            titleStringResource = R.string.terms_of_service;
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(titleStringResource));
        }

        loadingDialog = ProgressFragment.newInstance(true);
        loadingDialog.setCancelListener(this);
        loadingDialog.show(getSupportFragmentManager(), null);

        WebView webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlHandlingWebViewClient());
        if (clearCookies == true) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Before Lollipop CookieSyncManager.createInstance must run before the synchronous
            // removeAllCookie; from Lollipop on, removeAllCookies is asynchronous and reports to
            // CookieRemovedCallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
                cookieManager.removeAllCookie();
            }
            else {
                cookieManager.removeAllCookies(new CookieRemovedCallback(this));
            }
        }

        if (gotoUrlBase == true) {
            webView.loadUrl("http://www.tracker-app.example/" + url);
        }
        else {
            Uri data = getIntent().getData();
            String scheme = data.getScheme();
            // Any other scheme, or none, finishes the activity without loading.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                webView.loadUrl(data.toString());
            }
            else {
                finish();
            }
        }
    }

    private class UrlHandlingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https") && !url.toLowerCase().startsWith("file")) {
                try {
                    // The partner-login scheme starts this package's partner login result action
                    // with the URL and closes the screen; other non-web URLs go out as ACTION_VIEW
                    // limited to this package. A failure, such as no matching activity, is logged
                    // and true is still returned.
                    if (url.startsWith(getString(R.string.yahoo_japan_auth_scheme))) {
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + ".CustomIntent.ACTION_PARTNER_LOGIN_RESULT");
                        intent.putExtra(".CustomIntent.EXTRA_PARTNER_LOGIN_URI", url);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Uri uriUrl = Uri.parse(url);
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        launchBrowser.setPackage(getPackageName());
                        startActivity(launchBrowser);
                    }
                }
                catch (Exception ex) {
                    Life360SilentException.log(ex);
                }
            }
            else {
                if (url.toLowerCase().startsWith("file")) {
                    return false;
                }
                // A PDF URL is reloaded as the viewer prefix plus the encoded URL. Encoding leaves
                // the dot, so the new URL still ends in .pdf, and on the next call the prefix
                // check returns false instead of wrapping it again.
                if (url.endsWith(".pdf")) {
                    // Open PDFs through the Google Docs viewer unless already wrapped in it
                    if ((url.startsWith("http://docs.google.com/viewer?embedded=true&url=") == false) && (url.startsWith("https://docs.google.com/viewer?embedded=true&url=") == false)) {
                        view.loadUrl("http://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url));
                    }
                    else {
                        return false;
                    }
                }
                else {
                    // Loads the given URL
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingDialog != null) {
                // Dismissing only while resumed avoids a fragment transaction after the activity
                // has saved its state, which would throw.
                if (loadingDialog.isResumed()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void dialogCancelled() {
        finish();
    }
}
