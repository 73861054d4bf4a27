/*
 * Router holding the presenter it was built with and the interactor last passed to addChild, which
 * replaces any earlier one.
 */
package com.miritec.koko.webview;

import com.miritec.kokocore.mvp.BaseRouter;

public class WebViewRouter extends BaseRouter {

    private final WebViewPresenter presenter;

    private WebViewInteractor interactor;

    public WebViewRouter(WebViewPresenter presenter){
        this.presenter = presenter;
    }

    public void addChild(WebViewInteractor webViewInteractor){
        this.interactor = webViewInteractor;
    }
}
