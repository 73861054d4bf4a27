/*
 * Sets RootHelper's three @Inject fields from their providers on each injectMembers call, and
 * throws on a null target. create does the same as the constructor.
 */
package com.miritec.koko.root;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;

import dagger.MembersInjector;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class RootHelperMembersInjector implements MembersInjector<RootHelper> {
  private final Provider<RootPresenter> controllerProvider;

  private final Provider<PublishSubject<ActivityEvent>> subjectProvider;

  private final Provider<EventBus> analyticsProvider;

  public RootHelperMembersInjector(
      Provider<RootPresenter> controllerProvider,
      Provider<PublishSubject<ActivityEvent>> subjectProvider,
      Provider<EventBus> analyticsProvider) {
    // These asserts check for null only when assertions are enabled.
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert subjectProvider != null;
    this.subjectProvider = subjectProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(RootHelper instance) {
    // Throws before any provider is asked, so no partial injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked once per injection, in field order.
    instance.controller = controllerProvider.get();
    instance.eventSubject = subjectProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  public static MembersInjector<RootHelper> create(
      Provider<RootPresenter> controllerProvider,
      Provider<PublishSubject<ActivityEvent>> subjectProvider,
      Provider<EventBus> analyticsProvider) {
    return new RootHelperMembersInjector(controllerProvider, subjectProvider, analyticsProvider);
  }
}
