/*
 * Supplies EditEmailPresenter by taking a subject from subjectProvider and passing it to
 * EditEmailModule.providePresenter. A null result is rejected.
 */
package com.miritec.koko.settings.edit_email;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class EditEmailModule_ProvidePresenterFactory implements Factory<EditEmailPresenter> {
    private final EditEmailModule module;

    /**
     * Must hand out the module's shared subject, or the presenter's subject would differ from the
     * one the interactor listens to.
     */
    private final Provider<PublishSubject<MenuItem>> subjectProvider;

    public EditEmailModule_ProvidePresenterFactory(
            EditEmailModule module, Provider<PublishSubject<MenuItem>> subjectProvider) {
        // These checks only run with assertions enabled.
        assert module != null;
        this.module = module;
        assert subjectProvider != null;
        this.subjectProvider = subjectProvider;
    }

    @Override
    public EditEmailPresenter get() {
        return providePresenter();
    }

    public EditEmailPresenter providePresenter() {
        // Each call asks subjectProvider again and calls the module, which constructs a new
        // EditEmailPresenter every time.
        return Preconditions.checkNotNull(
                module.providePresenter(subjectProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EditEmailPresenter> create(
            EditEmailModule module, Provider<PublishSubject<MenuItem>> subjectProvider) {
        return new EditEmailModule_ProvidePresenterFactory(module, subjectProvider);
    }
}
