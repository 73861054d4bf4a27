package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdminStatusListInjector_MembersInjector implements MembersInjector<AdminStatusListInjector> {
  private final Provider<AdminStatusListController> componentProvider;

  public AdminStatusListInjector_MembersInjector(
      Provider<AdminStatusListController> componentProvider) {
    assert componentProvider != null;
    this.componentProvider = componentProvider;
  }

  public static MembersInjector<AdminStatusListInjector> create(
      Provider<AdminStatusListController> componentProvider) {
    return new AdminStatusListInjector_MembersInjector(componentProvider);
  }

  @Override
  public void injectMembers(AdminStatusListInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether two injectors share one controller
    // depends on that provider.
    instance.component = componentProvider.get();
  }

}
