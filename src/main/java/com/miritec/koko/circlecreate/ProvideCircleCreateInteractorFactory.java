/*
 * Dagger factory that returns the interactor that the module's provideView built and stored. If
 * provideView has not run yet, getInteractor returns null and get throws NullPointerException with
 * the non-Nullable message.
 */
package com.miritec.koko.circlecreate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCircleCreateInteractorFactory implements Factory {
	private final CircleCreateModule module;

	@Override
  public Object get() {
    return provideInteractor();
  }

	public ProvideCircleCreateInteractorFactory(CircleCreateModule module) {
		assert module != null;
		this.module = module;
	}

	public CircleCreateInteractor provideInteractor() {
		return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<CircleCreateInteractor> create(CircleCreateModule module) {
		return new ProvideCircleCreateInteractorFactory(module);
	}
}
