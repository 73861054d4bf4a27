/*
 * Dagger factory that calls the module's createPresenter on every get and rejects a null result
 * with a NullPointerException. Nothing is cached here, so any scoping must come from the component
 * that uses it.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideJoinPresenterFactory implements Factory {
	private final CircleCodeJoinProvider module;

	@Override
  public Object get() {
    return provideJoinPresenter();
  }

	public ProvideJoinPresenterFactory(CircleCodeJoinProvider module) {
		assert module != null;
		this.module = module;
	}

	public CircleCodeJoinPresenter2 provideJoinPresenter() {
		return Preconditions.checkNotNull(
        module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<CircleCodeJoinPresenter2> create(CircleCodeJoinProvider module) {
		return new ProvideJoinPresenterFactory(module);
	}
}
