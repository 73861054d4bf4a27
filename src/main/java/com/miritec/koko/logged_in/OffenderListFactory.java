/*
 * Yields a Flowable<List<OffenderEntity>> by passing the OffendersUtil from its provider to
 * LoggedInModule.getOffenders. No stream is kept between calls, so each get() asks the provider
 * and the module again, and a null stream raises NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.util.OffendersUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class OffenderListFactory implements Factory<Flowable<List<OffenderEntity>>> {
    private final LoggedInModule module;
    private final Provider<OffendersUtil> offendersUtilProvider;

    /**
     * Both arguments are expected to be non-null; the asserts enforce this only with assertions
     * enabled.
     */
    public OffenderListFactory(LoggedInModule module, Provider<OffendersUtil> offendersUtilProvider) {
        assert module != null;
        this.module = module;
        assert offendersUtilProvider != null;
        this.offendersUtilProvider = offendersUtilProvider;
    }

    @Override
    public Flowable<List<OffenderEntity>> get() {
        return provideOffenders();
    }

    public Flowable<List<OffenderEntity>> provideOffenders() {
        // Only a null Flowable is rejected; an empty offender list inside the stream is passed
        // through.
        return Preconditions.checkNotNull(
                module.getOffenders(offendersUtilProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<Flowable<List<OffenderEntity>>> create(LoggedInModule module, Provider<OffendersUtil> offendersUtilProvider) {
        return new OffenderListFactory(module, offendersUtilProvider);
    }
}
