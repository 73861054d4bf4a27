/*
 * Creates a CircleCodesStateManager on each get by passing the Context from its provider to the
 * module's provideCircleCodes; create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import android.content.Context;
import com.miritec.circlecodes.CircleCodesStateManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CirclesModuleCircleCodesFactory implements Factory<CircleCodesStateManager> {
  private final CirclesModule module;
  private final Provider<Context> contextProvider;

  public CirclesModuleCircleCodesFactory(CirclesModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CircleCodesStateManager get() {  
    // If the module returns null, this throws a NullPointerException with the message instead of
    // handing null to dependents.
    return Preconditions.checkNotNull(
        module.provideCircleCodes(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleCodesStateManager> create(CirclesModule module,
      Provider<Context> contextProvider) {  
    return new CirclesModuleCircleCodesFactory(module, contextProvider);
  }
}
