/*
 * Supplies the detail screen's interactor, presenter and router for one contact id. The id is
 * fixed when the module is constructed and handed to the interactor, while circleId arrives as an
 * injected String alongside the other dependencies.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EmergencyContactDetailModule {

    private final String contactId;
    public EmergencyContactDetailModule(String contactId)
    {
        this.contactId = contactId;
    }

    EmergencyContactDetailInteractor provideInteractor(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            EmergencyContactDetailPresenter presenter,
            PublishSubject<ActivityEvent> eventSubject,
            EmergencyContactUtil contactUtil,
            AnalyticsTracker utils,
            Flowable<List<EmergencyContactEntity>> contactsObservable,
            Flowable<MemberEntity> memberEntityStream,
            EventBus eventBus,
            String circleId,
            MemberRepository circleStore
    ) {
        // The interactor receives the application context rather than the Application itself. The
        // argument order must follow the interactor constructor, where the two Scheduler and the
        // two String parameters could be swapped without a compile error.
        return new EmergencyContactDetailInteractor(subscribeScheduler,
                observeScheduler,
                presenter,
                application.getApplicationContext(),
                eventSubject,
                contactUtil,
                utils,
                contactsObservable,
                memberEntityStream,
                eventBus,
                contactId,
                circleId,
                circleStore);
    }

    EmergencyContactDetailPresenter providePresenter() {
        // Returns a new presenter on each call; the interactor and router receive a presenter
        // through their own parameters.
        return new EmergencyContactDetailPresenter<>();
    }

    EmergencyContactDetailRouter provideRouter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            EmergencyContactDetailPresenter presenter,
            EmergencyContactDetailInteractor interactor,
            PublishSubject<ActivityEvent> eventSubject,
            EmergencyContactUtil contactUtil,
            AnalyticsTracker utils,
            Flowable<List<EmergencyContactEntity>> contactsObservable,
            Flowable<MemberEntity> memberEntityStream,
            EventBus eventBus) {
        // Only the application, presenter and interactor reach the router.
        return new EmergencyContactDetailRouter(application,
                presenter,
                interactor);
    }
}
