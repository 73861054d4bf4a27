/*
 * Builds the emergency-contact-detail router for a dependency-injection graph. On every get() it
 * takes one value from each of its eleven providers and passes them, together with the module, to
 * EmergencyContactDetailModule.provideRouter. Its inputs match the interactor factory's, except
 * that it also takes the interactor itself and has no String or MemberRepository provider.
 * Requesting a router therefore also runs whatever interactorProvider does to produce an
 * interactor. Nothing is cached, and the constructor and create take the same twelve arguments in
 * the same order.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactDetailRouterFactory implements Factory<EmergencyContactDetailRouter> {
  private final EmergencyContactDetailModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Passed before mainSchedulerProvider; both are Provider<Scheduler>, so only position separates
   * them.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<EmergencyContactDetailPresenter> presenterProvider;

  /**
   * Its get() runs once per router get(), so any cost or side effect of producing an interactor
   * happens for each router built.
   */
  private final Provider<EmergencyContactDetailInteractor> interactorProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  private final Provider<EmergencyContactUtil> emergencyContactUtilProvider;

  private final Provider<AnalyticsTracker> kokoUtilsProvider;

  /**
   * Supplies the emergency contacts Flowable; it is passed through as an object and not subscribed
   * to here.
   */
  private final Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider;

  private final Provider<Flowable<MemberEntity>> memberSourceProvider;

  private final Provider<EventBus> core360Provider;

  public EmergencyContactDetailRouterFactory(
      EmergencyContactDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<EmergencyContactDetailInteractor> interactorProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<EmergencyContactUtil> emergencyContactUtilProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<EventBus> core360Provider) {
    // These checks run only with assertions enabled; otherwise a null provider is accepted and
    // surfaces as a NullPointerException on the first get().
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
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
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
  }

  @Override
  public EmergencyContactDetailRouter get() {
    // Arguments must match provideRouter's parameter order. The io and main Provider<Scheduler> values
    // share a type, so swapping them compiles unnoticed. A null router becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            interactorProvider.get(),
            activityEventsProvider.get(),
            emergencyContactUtilProvider.get(),
            kokoUtilsProvider.get(),
            emergencyContactsSourceProvider.get(),
            memberSourceProvider.get(),
            core360Provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactDetailRouter> create(
      EmergencyContactDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<EmergencyContactDetailInteractor> interactorProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<EmergencyContactUtil> emergencyContactUtilProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsSourceProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<EventBus> core360Provider) {
    // Same argument order as the constructor; each call returns a new, independent factory.
    return new EmergencyContactDetailRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        interactorProvider,
        activityEventsProvider,
        emergencyContactUtilProvider,
        kokoUtilsProvider,
        emergencyContactsSourceProvider,
        memberSourceProvider,
        core360Provider);
  }
}
