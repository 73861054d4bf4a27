/*
 * Fills a SettingListInjector's component field with whatever its SettingListAdapter provider
 * returns; create is a static shortcut for the constructor.
 */
package com.miritec.koko.settings.home.setting_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingListInjectorMembersInjector implements MembersInjector<SettingListInjector> {
  private final Provider<SettingListAdapter> provider;

  public SettingListInjectorMembersInjector(Provider<SettingListAdapter> provider) {
    // This check runs only when assertions are enabled.
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(SettingListInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether instances are shared depends entirely on the
    // provider passed in.
    instance.component = provider.get();
  }

  public static MembersInjector<SettingListInjector> create(Provider<SettingListAdapter> provider) {
    return new SettingListInjectorMembersInjector(provider);
  }
}
