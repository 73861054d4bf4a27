/*
 * Controller for the tab bar screen. On view creation it builds a TabBarBuilder from the
 * activity's application to obtain a view presenter, inflates the tab bar layout, and hands that
 * presenter to the TabBarView.
 */
package com.miritec.koko.tabbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class TabBarController extends KokoBaseController {

    TabBarPresenter2 presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // This must run before setPresenter below, because the presenter field is assigned only in
        // initialize and TabBarView needs it non-null once attached.
        initializeOnce((BaseActivity) container.getContext());
        TabBarView tabBarView = (TabBarView) inflater.inflate(R.layout.view_tab_bar, container, false);
        tabBarView.setPresenter(presenter);
        return tabBarView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        AppComponent appComponent = ((AppComponent) baseActivity.getApplication());
        TabBarBuilder builder = new TabBarBuilder(appComponent, baseActivity);
        presenter = builder.getPresenter();
    }
}
