/*
 * Injects a CircleNameSuggestionProvider by writing its package-visible item field from the item
 * provider, asking that provider again on each injection. Passing null throws NullPointerException
 * before the provider is asked.
 */
package com.miritec.koko.circlecreate.suggestion;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleNameSuggestionProvider_MembersInjector implements MembersInjector<CircleNameSuggestionProvider> {
  private final Provider<CircleNameSuggestionSectionItem> itemProvider;

  public CircleNameSuggestionProvider_MembersInjector(Provider<CircleNameSuggestionSectionItem> itemProvider) {
    assert itemProvider != null;
    this.itemProvider = itemProvider;
  }

  public static MembersInjector<CircleNameSuggestionProvider> create(Provider<CircleNameSuggestionSectionItem> itemProvider) {
    return new CircleNameSuggestionProvider_MembersInjector(itemProvider);
  }

  @Override
  public void injectMembers(CircleNameSuggestionProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the field directly, which requires this class to sit in the provider's package.
    instance.item = itemProvider.get();
  }

}
