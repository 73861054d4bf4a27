/*
 * Dagger factory that calls the module's providePresenter on every get. Each call therefore builds
 * a new presenter around the module's shared search subject and replaces the module's stored
 * presenter; a null result is rejected.
 */
package com.miritec.koko.circlecreate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCircleCreatePresenterFactory implements Factory {
	private final CircleCreateModule module;

	@Override
  public Object get() {
    return providePresenter();
  }

	public ProvideCircleCreatePresenterFactory(CircleCreateModule module) {
		assert module != null;
		this.module = module;
	}

	public CircleCreatePresenter providePresenter() {
		return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<CircleCreatePresenter> create(CircleCreateModule module) {
		return new ProvideCircleCreatePresenterFactory(module);
	}
}
