/*
 * Fills a StartTrialInjector's router field from a provider, asking the provider for a value on
 * each injectMembers call.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartTrialInjectorMembersInjector implements MembersInjector<StartTrialInjector>
{
	private final Provider<StartTrialRouter> provider;

	public StartTrialInjectorMembersInjector(Provider<StartTrialRouter> provider)
	{
		// The assert runs only when assertions are enabled. Otherwise a null provider fails later,
		// at injectMembers.
		assert provider != null;
		this.provider = provider;
	}

	public static MembersInjector<StartTrialInjector> create(Provider<StartTrialRouter> provider)
	{
		return new StartTrialInjectorMembersInjector(provider);
	}


	@Override
	public void injectMembers(StartTrialInjector instance)
	{
		if (instance == null)
		{
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.router = provider.get();
	}
}
