package com.miritec.koko.webview;

/**
 * Obtained from the root subcomponent; WebViewController releases it in onDestroy().
 */
public interface WebViewInjector {
    void inject(WebViewComponent webViewComponent);
}
