/*
 * Builds the emergency-contact-detail interactor for a dependency-injection graph. It holds the
 * module and one javax.inject.Provider for each of the twelve inputs. Each get() call asks every
 * provider for a value and hands all of them to EmergencyContactDetailModule.provideInteractor.
 * The static create method and the constructor take the same thirteen arguments in the same order,
 * so either can build the factory. Nothing is cached here, so whether two get() calls yield the
 * same interactor depends on the module and the providers. Null providers are rejected only by
 * Java assert statements, which run only when assertions are enabled.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactDetailInteractorFactory implements Factory<EmergencyContactDetailInteractor> {
  /**
   * Module whose provideInteractor method does the construction; get() only gathers its arguments
   * and checks the result.
   */
  private final EmergencyContactDetailModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Passed before mainSchedulerProvider; both are Provider<Scheduler>, so only the field and
   * argument position tells them apart.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<EmergencyContactDetailPresenter> presenterProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  private final Provider<EmergencyContactUtil> emergencyContactUtilProvider;

  /**
   * Supplies the AnalyticsTracker argument to provideInteractor.
   */
  private final Provider<AnalyticsTracker> kokoUtilsProvider;

  /**
   * Supplies a Flowable of emergency contact lists; get() passes the stream object itself and does
   * not subscribe to it.
   */
  private final Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider;

  private final Provider<Flowable<MemberEntity>> memberSourceProvider;

  private final Provider<EventBus> core360Provider;

  /**
   * Matched only by type, so whatever String the graph binds here is passed as the argument just
   * before the MemberRepository.
   */
  private final Provider<String> nameProvider;

  private final Provider<MemberRepository> modelStoreProvider;

  public EmergencyContactDetailInteractorFactory(
      EmergencyContactDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<EmergencyContactUtil> emergencyContactUtilProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<EventBus> core360Provider,
      Provider<String> nameProvider,
      Provider<MemberRepository> modelStoreProvider) {
    // With assertions disabled, a null provider is stored here and only fails with a
    // NullPointerException when get() calls it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
    assert emergencyContactUtilProvider != null;
    this.emergencyContactUtilProvider = emergencyContactUtilProvider;
    assert kokoUtilsProvider != null;
    this.kokoUtilsProvider = kokoUtilsProvider;
    assert emergencyContactsSourceProvider != null;
    this.emergencyContactsSourceProvider = emergencyContactsSourceProvider;
    assert memberSourceProvider != null;
    this.memberSourceProvider = memberSourceProvider;
    assert core360Provider != null;
    this.core360Provider = core360Provider;
    assert nameProvider != null;
    this.nameProvider = nameProvider;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  /**
   * All twelve providers are called in field order before the module receives any value, so an
   * exception from one provider stops the build before provideInteractor runs.
   */
  @Override
  public EmergencyContactDetailInteractor get() {
    // Arguments must stay in provideInteractor's parameter order. The io and main Provider<Scheduler>
    // values have the same type, so swapping them still compiles and silently changes which value
    // each parameter gets. A null from the module becomes a NullPointerException with this message
    // instead of a null interactor.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            activityEventsProvider.get(),
            emergencyContactUtilProvider.get(),
            kokoUtilsProvider.get(),
            emergencyContactsSourceProvider.get(),
            memberSourceProvider.get(),
            core360Provider.get(),
            nameProvider.get(),
            modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that mirrors the constructor. It uses the same argument order, so the two
   * Provider<Scheduler> values can be swapped here just as silently.
   */
  public static Factory<EmergencyContactDetailInteractor> create(
      EmergencyContactDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<EmergencyContactUtil> emergencyContactUtilProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<EventBus> core360Provider,
      Provider<String> nameProvider,
      Provider<MemberRepository> modelStoreProvider) {
    // Each call returns a new, independent factory; no state is shared between factories built
    // here.
    return new EmergencyContactDetailInteractorFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        activityEventsProvider,
        emergencyContactUtilProvider,
        kokoUtilsProvider,
        emergencyContactsSourceProvider,
        memberSourceProvider,
        core360Provider,
        nameProvider,
        modelStoreProvider);
  }
}
