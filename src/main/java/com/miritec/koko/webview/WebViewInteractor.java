/*
 * Holds the URL to show and, when started, passes it to the presenter, which forwards it to the
 * attached view.
 */
package com.miritec.koko.webview;

import io.reactivex.Scheduler;

import com.miritec.kokocore.mvp.BaseInteractor;

public class WebViewInteractor extends BaseInteractor {

    private final WebViewRouter router;
    private final WebViewPresenter presenter;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    protected WebViewInteractor(Scheduler subscribeScheduler,
                                Scheduler observeScheduler,
                                WebViewRouter router,
                                WebViewPresenter presenter){
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        // If setUrl was never called, this passes null; the presenter ignores the call when no
        // view is attached.
        presenter.loadUrl(url);
    }
}
