/*
 * Dagger factory that produces a circle codes state manager. It takes the current Context from its
 * provider and passes it to the module's provideCircleCodeStateManager. get delegates to
 * provideCircleCodes, and a null returned by the module becomes a NullPointerException carrying
 * the message shown.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideCircleCodesFactory implements Factory {
	private final CircleCodeJoinProvider module;

	private final Provider<Context> contextProvider;

	@Override
  public Object get() {
    return provideCircleCodes();
  }

	public ProvideCircleCodesFactory(CircleCodeJoinProvider module, Provider<Context> contextProvider) {
		// These asserts run only when JVM assertions are enabled. Otherwise a null argument is
		// accepted here and only fails at the first get.
		assert module != null;
		this.module = module;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}

	public CircleCodesStateManager provideCircleCodes() {
		return Preconditions.checkNotNull(
        module.provideCircleCodeStateManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<CircleCodesStateManager> create(
			CircleCodeJoinProvider module, Provider<Context> contextProvider) {
		return new ProvideCircleCodesFactory(module, contextProvider);
	}
}
