/*
 * Builds the circle create objects by hand and keeps references to them. providePresenter creates
 * the shared search subject on its first call and builds a new presenter around it. provideView
 * builds the list model and the interactor, adds the interactor as a child and sets it as the
 * presenter's listener. getInteractor returns null until provideView has run, and the suggestion
 * section receives a null subject unless providePresenter has run first.
 */
package com.miritec.koko.circlecreate;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionSection;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionSectionItem;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

public class CircleCreateModule {
    protected CircleCreateInteractor interactor;
    protected CircleCreatePresenter presenter;
    protected CircleNameSuggestionSection suggestionPresenter;

    private PublishSubject<String> searchSubject;

    public CircleCreateInteractor getInteractor() {
        return interactor;
    }

    CircleCreatePresenter providePresenter() {
        // The subject is created only once, so later presenters and the suggestion section all
        // receive this same instance.
        if (searchSubject == null) {
            searchSubject = PublishSubject.create();
        }
        // Every call builds a new presenter and replaces the stored one.
        presenter = new CircleCreatePresenter(searchSubject);
        return presenter;
    }

    public CircleCreateListModel provideView(Application application,
                                             Scheduler subscribeScheduler,
                                             Scheduler observeScheduler,
                                             CircleCreatePresenter presenter,
                                             CircleStore circleStore,
                                             ModelStoreManager navigator,
                                             EventBus eventBus,
                                             Flowable<List<CircleEntity>> circlesSource,
                                             AnalyticsTracker analytics) {
        CircleCreateListModel view = new CircleCreateListModel(application, presenter);
        // The sections queue comes from the new list model, so the interactor works on that
        // model's sections.
        interactor = new CircleCreateInteractor(subscribeScheduler,
                observeScheduler,
                view,
                presenter,
                view.createInteractorQueue(),
                circleStore,
                navigator,
                eventBus,
                circlesSource,
                analytics);
        view.addChild(interactor);

        presenter.setListener(interactor);

        return view;
    }

    public CircleNameSuggestionSectionItem provideSuggestionComponent(Application application,
                                                                      Scheduler subscribeScheduler,
                                                                      Scheduler observeScheduler,
                                                                      Context context) {
        // The section gets the same subject that was handed to the presenter.
        suggestionPresenter = new CircleNameSuggestionSection(subscribeScheduler,
                observeScheduler,
                searchSubject,
                context);
        // The application must implement AppComponent, or this cast throws.
        return new CircleNameSuggestionSectionItem((AppComponent) application, suggestionPresenter);
    }
}
