/*
 * Connects a search input's controller to its interactor. Construction hands the interactor both
 * to the base router and to the controller, and keeps the application cast to AppComponent.
 */
package com.miritec.koko.places.search_input;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SearchInputRouter extends BaseRouter<SearchInputInteractor> {
    protected final AppComponent appComponent;
    protected final SearchInputController<SearchInputMvpView> viewHolder;

    public SearchInputRouter(Application application,
                             SearchInputController<SearchInputMvpView> viewHolder,
                             SearchInputInteractor<SearchInputRouter> interactor) {
        super(interactor);
        // Throws ClassCastException unless the Application implements AppComponent.
        this.appComponent = (AppComponent) application;
        this.viewHolder = viewHolder;
        viewHolder.setInteractor(interactor);
    }
}
