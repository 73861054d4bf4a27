/*
 * Builds the CircleNameSuggestionSectionItem by taking the Application, two schedulers and a
 * Context from providers and passing them to the module's provideSuggestionComponent. The
 * providers are fixed at construction and asked again on every get(), so this factory keeps no
 * instance itself. A null from the module turns into a NullPointerException carrying the message
 * below. create is a static shorthand for the constructor, typed as Factory.
 */
package com.miritec.koko.circlecreate;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionSectionItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CircleCreateSuggestionFactory implements Factory<CircleNameSuggestionSectionItem> {
    private final CircleCreateModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Both scheduler providers share a type, so only their position tells subscribe from observe;
     * keep the order in sync with provideSuggestionComponent.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;

    private final Provider<Scheduler> observeSchedulerProvider;

    /**
     * The Context is supplied separately from the Application and is passed last.
     */
    private final Provider<Context> contextProvider;

    public CircleCreateSuggestionFactory(CircleCreateModule module,
                                                Provider<Application> applicationProvider,
                                                Provider<Scheduler> subscribeSchedulerProvider,
                                                Provider<Scheduler> observeSchedulerProvider,
                                                Provider<Context> contextProvider) {
        // These checks only apply when assertions are enabled; otherwise a null provider fails
        // later, inside get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public CircleNameSuggestionSectionItem get() {
        return createSuggestionItem();
    }

    public CircleNameSuggestionSectionItem createSuggestionItem() {
        // Arguments are passed in the module method's parameter order: application, subscribe
        // scheduler, observe scheduler, context.
        return Preconditions.checkNotNull(
                module.provideSuggestionComponent(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleNameSuggestionSectionItem> create(CircleCreateModule module,
                                                                  Provider<Application> applicationProvider,
                                                                  Provider<Scheduler> subscribeSchedulerProvider,
                                                                  Provider<Scheduler> observeSchedulerProvider,
                                                                  Provider<Context> contextProvider) {
        return new CircleCreateSuggestionFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, contextProvider);
    }
}
