/*
 * Dagger Factory that builds a presenter from the module, drawing the menu subject from its
 * provider on each get(). Since providePresenter constructs a new presenter each time, every get()
 * returns a fresh one.
 */
package com.miritec.koko.edit_profile;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.subjects.PublishSubject;
import javax.inject.Provider;

public final class PresenterFactory implements Factory<EditProfilePresenter> {
	private final EditProfileModule2 module;
	private final Provider<PublishSubject<MenuItem>> subjectProvider;

	@Override
    public EditProfilePresenter get() {
		return providePresenter();
	}

	public PresenterFactory(EditProfileModule2 module, Provider<PublishSubject<MenuItem>> subjectProvider) {
		assert module != null;
		this.module = module;
		assert subjectProvider != null;
		this.subjectProvider = subjectProvider;
	}

	/**
	 * The subject is fetched before the module call; a null presenter throws a
	 * NullPointerException with this message.
	 */
	public EditProfilePresenter providePresenter() {
		return Preconditions.checkNotNull(module.providePresenter(subjectProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<EditProfilePresenter> create(EditProfileModule2 module, Provider<PublishSubject<MenuItem>> subjectProvider) {
		return new PresenterFactory(module, subjectProvider);
	}

}
