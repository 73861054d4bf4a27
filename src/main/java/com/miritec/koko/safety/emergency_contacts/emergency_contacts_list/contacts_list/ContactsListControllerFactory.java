/*
 * Builds ContactsListController instances for Dagger by pulling one value from each of six
 * providers and handing them to ContactsListBuilder.create. Callers use create to wrap the module
 * and providers, then call get, which goes through provideContactsListController. Nothing is
 * cached: every get asks each provider again and calls the module again, so whether values are
 * shared depends on the providers themselves.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContactsListControllerFactory implements Factory<ContactsListController> {
  private final ContactsListBuilder module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Flowable<List<EmergencyContactEntity>>>
      contactsListProvider;

  private final Provider<Observable<CircleEntity>> circleProvider;

  private final Provider<EventBus> core360Provider;

  public ContactsListControllerFactory(
      ContactsListBuilder module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Flowable<List<EmergencyContactEntity>>>
          contactsListProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<EventBus> core360Provider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and only fails later, at get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert contactsListProvider != null;
    this.contactsListProvider = contactsListProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert core360Provider != null;
    this.core360Provider = core360Provider;
  }

  @Override
  public ContactsListController get() {
    // Each call builds a fresh controller through provideContactsListController.
    return provideContactsListController();
  }

  /**
   * Static entry point equivalent to the constructor, returning the result typed as Dagger's
   * Factory interface.
   */
  public static Factory<ContactsListController> create(
      ContactsListBuilder module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Flowable<List<EmergencyContactEntity>>>
          contactsListProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<EventBus> core360Provider) {
    return new ContactsListControllerFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        contactsListProvider,
        circleProvider,
        core360Provider);
  }

  public ContactsListController provideContactsListController() {
    // Arguments go in the order the module expects: application, io scheduler, main scheduler,
    // contacts stream, circle stream, event bus. A null result from module.create makes
    // checkNotNull throw NullPointerException with the given message instead of returning null.
    return Preconditions.checkNotNull(
        module.create(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            contactsListProvider.get(),
            circleProvider.get(),
            core360Provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
