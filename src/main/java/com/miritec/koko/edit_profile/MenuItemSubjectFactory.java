/*
 * Dagger Factory that hands out the module's menu-item subject; it holds only the module and
 * resolves nothing until get().
 */
package com.miritec.koko.edit_profile;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.subjects.PublishSubject;

public final class MenuItemSubjectFactory implements Factory<PublishSubject<MenuItem>> {
	private final EditProfileModule2 module;

	@Override
    public PublishSubject<MenuItem> get() {
		return provideMenuItemSubject();
	}

	public MenuItemSubjectFactory(EditProfileModule2 module) {
		assert module != null;
		this.module = module;
	}

	/**
	 * Returns the module's lazily created shared subject, the same one MenuItemsFactory exposes; a
	 * null result throws a NullPointerException with this message.
	 */
	public PublishSubject<MenuItem> provideMenuItemSubject() {
		return Preconditions.checkNotNull(module.provideMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<PublishSubject<MenuItem>> create(EditProfileModule2 module) {
		return new MenuItemSubjectFactory(module);
	}
}
