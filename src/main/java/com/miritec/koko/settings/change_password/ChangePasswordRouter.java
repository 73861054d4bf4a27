/*
 * Opens a URL by building a new web view component, giving it the URL, and handing the screen it
 * creates to the presenter's renderState.
 */
package com.miritec.koko.settings.change_password;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.webview.WebViewComponent;

public class ChangePasswordRouter {

    private final AppComponent application;
    private final ChangePasswordPresenter2 presenter;
    private ChangePasswordPresenter listener;

    /**
     * The Application passed in must also implement AppComponent, or this cast throws
     * ClassCastException.
     */
    public ChangePasswordRouter(Application application, ChangePasswordPresenter2 presenter) {
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void setListener(ChangePasswordPresenter listener) {
        this.listener = listener;
    }

    public void openUrl(String url) {
        // A new web view component is built on every call, so each URL gets its own screen.
        WebViewComponent webViewComponent = new WebViewComponent(application);
        webViewComponent.getInteractor().setUrl(url);
        presenter.renderState(webViewComponent.createScreen());
    }


}
