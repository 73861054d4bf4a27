/*
 * Opens web pages for the credit card flow by building a web view screen for a URL and handing it
 * to the presenter to render. addChild records the interactor placed under this router.
 */
package com.miritec.koko.premium.credit_card;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class CreditCardRouter extends BaseRouter {

    private final AppComponent application;
    private final CreditCardPresenter presenter;
    private PremiumCreditCardInteractor flow;

    public CreditCardRouter(Application application, CreditCardPresenter presenter) {
        super();
        // The cast needs the Application to implement AppComponent; otherwise construction fails
        // with a ClassCastException.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(PremiumCreditCardInteractor flow) {
        this.flow = flow;
    }

    public void openUrl(String url) {
        // A new WebViewComponent is built on each call, so each URL gets its own screen.
        final WebViewComponent wvc = new WebViewComponent(application);
        wvc.getInteractor().setUrl(url);
        presenter.renderState(wvc.createScreen());
    }
}
