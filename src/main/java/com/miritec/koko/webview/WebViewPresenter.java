/*
 * Presenter that starts the interactor when a view attaches, stops it on detach, and forwards URLs
 * to the attached view.
 */
package com.miritec.koko.webview;

import com.miritec.koko.presenter.LifecyclePresenter;

public class WebViewPresenter<V extends WebViewContract> extends LifecyclePresenter<V> {

    private WebViewInteractor interactor;

    public void setInteractor(WebViewInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        // setInteractor must have been called first; otherwise this throws.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    public void loadUrl(String url) {
        if(getView() != null) {
            getView().loadUrl(url);
        }
    }
}
