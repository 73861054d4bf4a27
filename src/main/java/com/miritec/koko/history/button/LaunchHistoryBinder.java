/*
 * Builds the history button: the constructor asks the app component's root subcomponent to fill
 * the interactor and presenter fields, and createView then wraps that same presenter in a new
 * LaunchHistoryView.
 */
package com.miritec.koko.history.button;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;

public class LaunchHistoryBinder {
    LaunchHistoryInteractor interactor;
    LaunchHistoryPresenter presenter;

    public LaunchHistoryBinder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getLaunchHistoryBinderInjector().injectMembers(this);
    }

    public LaunchHistoryInteractor getInteractor() {
        return interactor;
    }

    public MvpView createView(Context context) {
        return new LaunchHistoryView(context, presenter);
    }
}
