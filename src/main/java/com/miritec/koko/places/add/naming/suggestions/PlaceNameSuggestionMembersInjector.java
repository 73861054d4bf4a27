/*
 * Fills the package-private item field of a PlaceNameSuggestionInjector, assigning
 * itemProvider.get() on each injectMembers call; create is a factory for the same object.
 */
package com.miritec.koko.places.add.naming.suggestions;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaceNameSuggestionMembersInjector implements MembersInjector<PlaceNameSuggestionInjector> {
  private final Provider<PlaceNameSuggestionItem> itemProvider;

  public PlaceNameSuggestionMembersInjector(Provider<PlaceNameSuggestionItem> itemProvider) {  
    assert itemProvider != null;
    this.itemProvider = itemProvider;
  }

  public static MembersInjector<PlaceNameSuggestionInjector> create(Provider<PlaceNameSuggestionItem> itemProvider) {
    return new PlaceNameSuggestionMembersInjector(itemProvider);
  }

  @Override
  public void injectMembers(PlaceNameSuggestionInjector instance) {
    // A null target is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.item = itemProvider.get();
  }
}
