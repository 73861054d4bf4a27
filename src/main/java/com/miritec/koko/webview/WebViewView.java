/*
 * Android layout that hosts a WebView and a progress bar. Attaching to a window binds the child
 * views and registers with the presenter, whose start path calls back into loadUrl; detaching
 * unregisters. The contract methods it does not use are empty, and getView returns the layout
 * itself.
 */
package com.miritec.koko.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class WebViewView extends FrameLayout implements WebViewContract {

    /**
     * Set by WebViewController before the view is attached; attach and detach both dereference it.
     */
    WebViewPresenter presenter;

    @BindView(R2.id.webview) WebView webView;
    @BindView(R2.id.progress_bar) ProgressBar progressBar;

    public void setPresenter(final WebViewPresenter presenter) {
        this.presenter = presenter;
    }

    public WebViewView(Context context) {
        super(context);
    }

    public WebViewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here rather than in a constructor means the children are looked up again on each
        // attach. They must exist before attachView, because attaching starts the interactor,
        // which leads to loadUrl.
        ButterKnife.bind(this);
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void loadUrl(final String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageLoadWebViewClient());
        // Shown while the page loads; PageLoadWebViewClient hides it in onPageFinished.
        progressBar.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    private class PageLoadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void addChild(MvpView child) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void removeChild(MvpView child) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }
}
