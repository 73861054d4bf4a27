/*
 * Opens screens on behalf of the password interactor. openUrl builds a web-view component for the
 * given address and has the presenter render that component's screen.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignInPasswordRouter extends BaseRouter {
    private SignInPasswordInteractor listener;
    private final AppComponent application;
    private final SignInPasswordPresenter presenter;


    public SignInPasswordRouter(Application application, SignInPasswordPresenter presenter) {
        // The application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignInPasswordInteractor listener) {
        this.listener = listener;
    }

    void openUrl(String url) {
        WebViewComponent component = new WebViewComponent(application);
        // The URL is set on the component's interactor before the screen is created from it.
        component.getInteractor().setUrl(url);
        presenter.renderState(component.createScreen());
    }
}
