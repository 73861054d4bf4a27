/*
 * Conductor controller for the web page screen. On the first view creation it builds a
 * WebViewComponent and keeps its presenter, then inflates WebViewView and hands it that presenter.
 * On destruction it releases the root subcomponent's web view injector.
 */
package com.miritec.koko.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.kokocore.conductor.BaseActivity;

public class WebViewController extends KokoBaseController {

    private WebViewPresenter presenter;

    public WebViewController(){
        super();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // initialize runs only on the first onCreateView, so a recreated view reuses the same
        // presenter. The container's context must be a BaseActivity, or the cast fails.
        initializeOnce((BaseActivity) container.getContext());
        WebViewView webViewView = (WebViewView) inflater.inflate(R.layout.webview_view, container, false);
        // This must happen before attachment, because WebViewView calls presenter.attachView in
        // onAttachedToWindow.
        webViewView.setPresenter(presenter);
        ViewUtils.showKeyboard(webViewView);
        return webViewView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        final AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        WebViewComponent webViewComponent = new WebViewComponent(appComponent);
        this.presenter = webViewComponent.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseWebViewInjector();
    }
}
