/*
 * Supplies a DataService from DataModule.provideData and refuses a null result. The component
 * wraps this factory so it runs once.
 */
package com.miritec.falx.module;

import com.miritec.falx.data.DataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataFactory implements Factory<DataService> {
  private final DataModule module;

  public DataFactory(DataModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DataService get() {  
    // Each direct get call returns a new DataService, since provideData constructs one per call.
    return Preconditions.checkNotNull(module.provideData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataService> create(DataModule module) {

    return new DataFactory(module);
  }
}
