/*
 * Provides an AnswersAdRepository built by the module's provideDrivingScoreUtil from three inputs:
 * a Context, the API client and an AnalyticsTracker. The constructor only stores the providers.
 * get resolves the three providers in that order and passes the values on. A null result from the
 * module becomes a NullPointerException.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.model_store.base.remotestore.Life360Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoUtilitiesFactory2 implements Factory<AnswersAdRepository> {
    private final LoggedInModule module;

    private final Provider<Context> contextProvider;

    /**
     * Supplies the API client, the second argument.
     */
    private final Provider<Life360Api> life360ApiProvider;

    /**
     * Supplies the AnalyticsTracker, the third argument.
     */
    private final Provider<AnalyticsTracker> utilsProvider;

    public KokoUtilitiesFactory2(
            LoggedInModule module,
            Provider<Context> contextProvider,
            Provider<Life360Api> life360ApiProvider,
            Provider<AnalyticsTracker> utilsProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert life360ApiProvider != null;
        this.life360ApiProvider = life360ApiProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public AnswersAdRepository get() {
        // Arguments are evaluated left to right, so the Context is fetched first and the tracker
        // last; if the API client provider throws, the tracker provider is never called.
        return Preconditions.checkNotNull(
                module.provideDrivingScoreUtil(
                        contextProvider.get(), life360ApiProvider.get(), utilsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the providers in the same order as the constructor.
     */
    public static Factory<AnswersAdRepository> create(
            LoggedInModule module,
            Provider<Context> contextProvider,
            Provider<Life360Api> life360ApiProvider,
            Provider<AnalyticsTracker> utilsProvider) {
        return new KokoUtilitiesFactory2(
                module, contextProvider, life360ApiProvider, utilsProvider);
    }
}
