/*
 * Stateless factory that hands out BitmapRenderer instances through the module's static provider
 * method.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import com.miritec.kokocore.utils.BitmapRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BitmapOptionsFactory implements Factory<BitmapRenderer> {
  /**
   * One shared factory instance is enough because it holds no fields; create() always returns it.
   */
  private static final BitmapOptionsFactory instance = new BitmapOptionsFactory();

  @Override
  public BitmapRenderer get() {  
    return Preconditions.checkNotNull(CrimeOffenderReportModule.Providers.provideBitmapOptions(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BitmapRenderer> create() {
    return instance;
  }
}
