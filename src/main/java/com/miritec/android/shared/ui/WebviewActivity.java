/*
 * Shows a web page in a WebView, choosing the action bar title and the address from the host of
 * the launching intent's data. A cancellable progress dialog covers the page until it finishes
 * loading, and cancelling it closes the activity. Script is enabled while file access is off, and
 * cookies can be cleared first on request. UrlHandlingClient keeps web and file links inside the
 * view, sends other schemes to this app's own activities and opens PDF links in an embedded
 * document viewer.
 */
package com.miritec.android.shared.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.inapppurchase.R;
import com.miritec.utils360.error_handling.Life360SilentException;

public class WebviewActivity extends BaseActivity implements ProgressFragment.CancelListener {
  protected final String tag = "WebviewActivity";

  private ProgressFragment progressFragment;

  @Override
  public int getLayout() {
    return com.google.maps.android.R.layout.webview;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host serves as a path key, e.g. data with host app-tos becomes urlBase app-tos/ below.
    String urlBase = getIntent().getData().getHost();
    boolean useUrlBase = getIntent().getBooleanExtra("com.miritec.android.shared.ui.WebviewActivity.EXTRA_USE_URL_BASE", true);
    boolean clearCookies = getIntent().getBooleanExtra("com.miritec.android.shared.ui.WebviewActivity.EXTRA_CLEAR_COOKIES", false);

    // if urlBase doesn't end in "/", then add it

    if (!urlBase.endsWith("/")) {
      urlBase = urlBase + "/";
    }

    int idTitle = R.string.app_name;
    boolean usePrivacyHelpShift = false;
    boolean useWebviewPrivacy = false;

    // Only these prefixes pick a different title; any other host keeps the app name and the
    // defaults from the extras.
    if (urlBase.startsWith("app-privacy/")) {
      useWebviewPrivacy = urlBase.startsWith("location-privacy/");
      idTitle = com.belroria.android.friendlocator.R.string.privacy_policy;
    } else if (urlBase.startsWith("app-tos/")) {
      idTitle = com.belroria.android.friendlocator.R.string.terms_of_service;
    } else if (urlBase.startsWith("eu-tos/")) {
      idTitle = com.belroria.android.friendlocator.R.string.privacy_in_life360;
      // This host ignores the use-URL-base extra and loads a fixed help page.
      useUrlBase = false;
      usePrivacyHelpShift = true;
    } else if (urlBase.startsWith("location-privacy/")) {
      useUrlBase = false;
      idTitle = com.belroria.android.friendlocator.R.string.privacy_policy;
      useWebviewPrivacy = true;
    }

    // Make sure there is an action bar
    ActionBar bar = getSupportActionBar();
    if (bar != null)
      bar.setTitle(getString(idTitle));

    progressFragment = ProgressFragment.newInstance(true);
    // Cancelling the dialog reaches dialogCancelled, which finishes the activity.
    progressFragment.setCancelListener(this);
    progressFragment.show(getSupportFragmentManager(), null);
    WebView webView = (WebView) findViewById(com.google.maps.android.R.id.webview);

    // Enable Javascript
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(false);
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);

    webView.setWebViewClient(new UrlHandlingClient());

    // Clear cookies if requested
    if (clearCookies) {
      CookieManager cm = CookieManager.getInstance();
      // Older releases need a CookieSyncManager instance before removeAllCookie; newer ones clear
      // asynchronously and the result is not used.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        CookieSyncManager.createInstance(this);
        cm.removeAllCookie();
      } else
        cm.removeAllCookies(new ValueCallback() {
          @Override
          public void onReceiveValue(Object value) {

          }
        });
    }

    // Load URL
    if (useUrlBase) {
      // Example: urlBase app-tos/ loads the site root followed by app-tos/.
      webView.loadUrl("https://www.familyapp.example/" + urlBase);
    } else {
      if (usePrivacyHelpShift)
        webView.loadUrl("https://familyapp.helpshift.example/a/family-locator/?s=privacy-policy-tos&f=privacy-in-app&l=en&p=web");
      else if (useWebviewPrivacy)
        webView.loadUrl("https://familyapp.helpshift.example/a/family-locator/?s=privacy-policy-tos&f=full-privacy-policy&l=en&p=web");
      else
        webView.loadUrl(getIntent().getData().toString());
    }
  }

  @Override
  public void dialogCancelled() {
    finish();
  }

  private class UrlHandlingClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      // onPageFinished fires for every page, so the dismissal is skipped once the fragment is no
      // longer resumed.
      if (progressFragment != null && progressFragment.isResumed())
        progressFragment.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https") && !url.toLowerCase().startsWith("file")) {
        try {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          // Limits the view intent to this app's activities; if none matches, startActivity throws
          // and the error is reported instead of crashing.
          intent.setPackage(getPackageName());
          startActivity(intent);
        } catch (Exception e) {
          Life360SilentException.report(e);
        }
      } else if (url.endsWith(".pdf")) {
        // Prevent duplicate requests
        if (url.startsWith("http://docs.google.com/viewer?embedded=true&url=") || url.startsWith("https://docs.google.com/viewer?embedded=true&url="))
          return false;
        // Uri.encode keeps the .pdf ending, so the viewer URL also ends in .pdf and reaches the
        // check above, which lets the WebView load it itself instead of wrapping it again.
        view.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url));
      } else
        view.loadUrl(url);

      // True tells the WebView not to load the original URL, since it was already handled above.
      return true;
    }
  }

}
