/*
 * Gets the tab bar's router and view presenter by having the tab bar component inject them into
 * its two fields during construction, then hands them out through getters. createController
 * returns a new TabBarController on each call.
 */
package com.miritec.koko.tabbar;

import android.content.Context;

import com.miritec.koko.di.AppComponent;

public class TabBarBuilder {

    TabBarRouter interactor;
    TabBarPresenter2 presenter;

    public TabBarBuilder(AppComponent appComponent, Context context) {
        appComponent
                .getRootSubcomponent()
                .getTabBarComponent()
                .inject(this);
    }

    public TabBarRouter getInteractor() {
        return interactor;
    }

    public TabBarPresenter2 getPresenter() {
        return presenter;
    }

    public TabBarController createController() {
        return new TabBarController();
    }
}
