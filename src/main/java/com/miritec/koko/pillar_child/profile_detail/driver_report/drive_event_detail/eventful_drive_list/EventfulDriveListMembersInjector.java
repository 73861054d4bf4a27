/*
 * Fills the presenter field of an EventfulDriveListInjector from a provider, taking a value from
 * the provider on each injectMembers call. Passing a null instance throws NullPointerException
 * instead of injecting.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventfulDriveListMembersInjector implements MembersInjector<EventfulDriveListInjector> {
  private final Provider<EventfulDriveListAdapter> presenterProvider;

  public EventfulDriveListMembersInjector(Provider<EventfulDriveListAdapter> presenterProvider) {
    // Checked only when the JVM has assertions enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EventfulDriveListInjector> create(Provider<EventfulDriveListAdapter> presenterProvider) {
    return new EventfulDriveListMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EventfulDriveListInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      instance.presenter = presenterProvider.get();
    }
  }

}
