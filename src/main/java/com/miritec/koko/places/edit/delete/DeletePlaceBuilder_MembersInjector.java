/*
 * Fills a DeletePlaceBuilder's router field from a router provider: create wraps the provider, and
 * injectMembers rejects a null builder before it assigns the field.
 */
package com.miritec.koko.places.edit.delete;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeletePlaceBuilder_MembersInjector
    implements MembersInjector<DeletePlaceBuilder> {
  private final Provider<DeletePlaceRouter> routerProvider;

  public DeletePlaceBuilder_MembersInjector(
      Provider<DeletePlaceRouter> routerProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<DeletePlaceBuilder> create(
      Provider<DeletePlaceRouter> routerProvider) {
    return new DeletePlaceBuilder_MembersInjector(routerProvider);
  }

  @Override
  public void injectMembers(DeletePlaceBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether builders share one router depends on how the
    // provider is scoped.
    instance.router = routerProvider.get();
  }
}
