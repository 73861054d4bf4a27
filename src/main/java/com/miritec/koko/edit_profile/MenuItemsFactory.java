/*
 * Dagger Factory exposing the module's menu subject, typed as a plain Observable, for the
 * interactor.
 */
package com.miritec.koko.edit_profile;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;

public final class MenuItemsFactory implements Factory<Observable<MenuItem>> {
	private final EditProfileModule2 module;

	@Override
    public Observable<MenuItem> get() {
		return provideMenuItems();
	}

	public MenuItemsFactory(EditProfileModule2 module) {
		assert module != null;
		this.module = module;
	}

	/**
	 * Same instance that MenuItemSubjectFactory returns, so clicks pushed there reach subscribers
	 * of this stream.
	 */
	public Observable<MenuItem> provideMenuItems() {
		return Preconditions.checkNotNull(module.provideMenuItems(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<Observable<MenuItem>> create(EditProfileModule2 module) {
		return new MenuItemsFactory(module);
	}
}
