/*
 * Builds a CirclesRouter on each get from the Application its provider returns, via the module's
 * provideRouter; create wraps the constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import android.app.Application;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CirclesRouterFactory implements Factory<CirclesRouter> {
  private final CirclesModule module;
  private final Provider<Application> applicationProvider;

  public CirclesRouterFactory(CirclesModule module, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CirclesRouter get() {  
    // The Application must implement AppComponent, since the router's constructor casts it; a null
    // from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRouter(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CirclesRouter> create(CirclesModule module,
      Provider<Application> applicationProvider) {  
    return new CirclesRouterFactory(module, applicationProvider);
  }
}
