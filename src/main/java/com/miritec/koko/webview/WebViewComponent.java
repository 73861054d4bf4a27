/*
 * Builds the web view feature's object graph. The constructor asks the app's root subcomponent for
 * a web view injector, and that injector fills the three package-private fields. createScreen
 * wraps a new WebViewController for navigation.
 */
package com.miritec.koko.webview;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class WebViewComponent {

    WebViewRouter router;
    WebViewPresenter presenter;
    WebViewInteractor interactor;

    public WebViewComponent(final AppComponent appComponent) {
        appComponent.getRootSubcomponent().createWebViewInjector().inject(this);
    }

    public WebViewPresenter getPresenter() {
        return presenter;
    }

    public WebViewInteractor getInteractor() {
        return interactor;
    }

    public ViewState createScreen() {
        return new ControllerScreen(new WebViewController());
    }
}
