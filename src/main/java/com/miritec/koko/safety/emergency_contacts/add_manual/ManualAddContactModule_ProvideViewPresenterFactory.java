/*
 * Produces the view presenter. Each get draws the menu-item subject and the analytics tracker from
 * their providers and passes them to the module's provideViewPresenter, which constructs a new
 * presenter on every call. The returned presenter has no interactor yet; that link is set only
 * when the module's provideRouter is given it. The null check cannot trip, because the result is
 * always newly constructed.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class ManualAddContactModule_ProvideViewPresenterFactory implements Factory<ManualAddContactViewPresenter> {
    private final ManualAddContactModule module;
    private final Provider<PublishSubject<MenuItem>> menuItemSubjectProvider;
    /**
     * Supplies the AnalyticsTracker passed as the presenter's second constructor argument.
     */
    private final Provider<AnalyticsTracker> utilsProvider;

    public ManualAddContactModule_ProvideViewPresenterFactory(ManualAddContactModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider, Provider<AnalyticsTracker> utilsProvider) {
        // Enforced only when the JVM runs with assertions enabled.
        assert module != null;
        this.module = module;
        assert menuItemSubjectProvider != null;
        this.menuItemSubjectProvider = menuItemSubjectProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public ManualAddContactViewPresenter get() {
        return Preconditions.checkNotNull(this.module.provideViewPresenter(this.menuItemSubjectProvider.get(), this.utilsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ManualAddContactViewPresenter> create(ManualAddContactModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider, Provider<AnalyticsTracker> utilsProvider) {
        return new ManualAddContactModule_ProvideViewPresenterFactory(module, menuItemSubjectProvider, utilsProvider);
    }
}
