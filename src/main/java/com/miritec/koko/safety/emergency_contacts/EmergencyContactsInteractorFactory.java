/*
 * Builds an EmergencyContactsInteractor for Dagger from the module and five providers. Each get
 * call reads every provider again, in constructor order, and passes the values to
 * provideInteractor. provideInteractor constructs a new interactor, which registers itself with
 * the router it receives. A null return raises an exception rather than reaching the caller.
 */
package com.miritec.koko.safety.emergency_contacts;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class EmergencyContactsInteractorFactory implements Factory<EmergencyContactsInteractor> {
  private final EmergencyContactsModule module;

  /**
   * The two scheduler providers share a type and are told apart only by position: the io one
   * becomes the interactor's subscribe scheduler, and the main one becomes its observe scheduler.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<EmergencyContactsRouter> routerProvider;

  /**
   * Supplies the Flowable of contact lists; the interactor reads only its first emitted list.
   */
  private final Provider<Flowable<List<EmergencyContactEntity>>> contactsObservableProvider;

  private final Provider<EventBus> trackerProvider;

  /**
   * These asserts reject null providers only when assertions are enabled.
   */
  public EmergencyContactsInteractorFactory(
      EmergencyContactsModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactsRouter> routerProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> contactsObservableProvider,
      Provider<EventBus> trackerProvider) {
    assert module != null;
    this.module = module;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert contactsObservableProvider != null;
    this.contactsObservableProvider = contactsObservableProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public EmergencyContactsInteractor get() {
    // Whether the router passed here is shared with other consumers depends on how the router
    // provider scopes it.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            routerProvider.get(),
            contactsObservableProvider.get(),
            trackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that mirrors the constructor.
   */
  public static Factory<EmergencyContactsInteractor> create(
      EmergencyContactsModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactsRouter> routerProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> contactsObservableProvider,
      Provider<EventBus> trackerProvider) {
    return new EmergencyContactsInteractorFactory(
        module,
        ioSchedulerProvider,
        mainSchedulerProvider,
        routerProvider,
        contactsObservableProvider,
        trackerProvider);
  }
}
