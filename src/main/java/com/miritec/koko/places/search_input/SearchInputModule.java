/*
 * Holds the icon, hint and hint text chosen for one search input, and builds that input's
 * controller, interactor and router. Each method constructs a new instance on every call.
 */
package com.miritec.koko.places.search_input;

import android.app.Application;

import io.reactivex.Scheduler;

public class SearchInputModule {
    private int iconResId;
    private int hintResId;
    private String hintText;

    public SearchInputModule(int iconResId, int hintResId, String hintText) {
        this.iconResId = iconResId;
        this.hintResId = hintResId;
        this.hintText = hintText;
    }

    public SearchInputController<SearchInputMvpView> createViewHolder() {
        return new SearchInputController<>();
    }

    /**
     * The first scheduler becomes the interactor's updateScheduler and the second becomes its
     * renderScheduler.
     */
    public SearchInputInteractor<SearchInputRouter> createInteractor(Scheduler uiScheduler,
                                                                     Scheduler ioScheduler,
                                                                     SearchInputController<SearchInputMvpView> viewHolder) {
        return new SearchInputInteractor<>(uiScheduler, ioScheduler, viewHolder, iconResId, hintResId, hintText);
    }

    /**
     * Building the router also links viewHolder to interactor, through the router's constructor.
     */
    public SearchInputRouter createRouter(Application application,
                                          SearchInputController<SearchInputMvpView> viewHolder,
                                          SearchInputInteractor<SearchInputRouter> interactor) {
        return new SearchInputRouter(application, viewHolder, interactor);
    }
}
