package com.miritec.koko.webview;

/**
 * Obtained from the root subcomponent; WebViewController releases it in h().
 */
public interface WebViewInjector {
    void inject(WebViewComponent webViewComponent);
}
