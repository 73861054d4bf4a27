/*
 * Fills a MemberListInjector's controller field from a DCMListController provider, which is asked
 * again on each injectMembers call. The factory method create and the constructor build the same
 * object.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemberListInjectorMembersInjector implements MembersInjector<MemberListInjector> {
  private final Provider<DCMListController> controllerProvider;

  public MemberListInjectorMembersInjector(Provider<DCMListController> controllerProvider) {
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  public static MembersInjector<MemberListInjector> create(
      Provider<DCMListController> controllerProvider) {
    return new MemberListInjectorMembersInjector(controllerProvider);
  }

  @Override
  public void injectMembers(MemberListInjector instance) {
    // A null instance fails here, before the provider is asked, so no controller is made for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This works only because controller is package-private and this class sits in the same
    // package.
    instance.controller = controllerProvider.get();
  }
}
