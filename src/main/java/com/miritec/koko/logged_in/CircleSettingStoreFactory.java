/*
 * Supplies a CircleSettingLocalStore by calling LoggedInModule.provideCircleSettingConfig with no
 * inputs. Each get call goes to the module again, so any sharing of the instance is left to the
 * module or to whatever wraps this factory.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.circle_setting_store.CircleSettingLocalStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleSettingStoreFactory implements Factory<CircleSettingLocalStore> {
  private final LoggedInModule module;

  public CircleSettingStoreFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CircleSettingLocalStore get() {
    return Preconditions.checkNotNull(
        module.provideCircleSettingConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleSettingLocalStore> create(LoggedInModule module) {
    return new CircleSettingStoreFactory(module);
  }
}
