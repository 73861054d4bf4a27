/*
 * Supplies an AvatarBitmapBuilder to the injection graph. It pulls a BitmapRenderer from its
 * provider and hands it to the module's static provider method.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import javax.inject.Provider;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AvatarBitmapBuilderFactory implements Factory<AvatarBitmapBuilder> {
  private final Provider<BitmapRenderer> bitmapOptionsProvider;

  public AvatarBitmapBuilderFactory(Provider<BitmapRenderer> bitmapOptionsProvider) {  
    assert bitmapOptionsProvider != null;
    this.bitmapOptionsProvider = bitmapOptionsProvider;
  }

  @Override
  public AvatarBitmapBuilder get() {  
    // A new renderer is requested on each call, and a null result from the provider method fails
    // here with a NullPointerException.
    return Preconditions.checkNotNull(CrimeOffenderReportModule.Providers.provideAvatarBitmapBuilder(bitmapOptionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AvatarBitmapBuilder> create(Provider<BitmapRenderer> bitmapOptionsProvider) {  
      return new AvatarBitmapBuilderFactory(bitmapOptionsProvider);
  }
}
