/*
 * Supplies the emergency contacts router, interactor and navigator. The router wraps the
 * application as an AppComponent. The interactor attaches itself to the router during
 * construction, and the navigator is an inner instance bound to the interactor it receives.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import io.reactivex.Scheduler;
import io.reactivex.Flowable;

import java.util.List;

public class EmergencyContactsModule {

    EmergencyContactsInteractor.EmergencyContactsNavigator provideNavigator(
            EmergencyContactsInteractor emergencyContactsInteractor) {
        // The inner-class creation syntax binds the navigator to this interactor, so its routes go
        // through that interactor's router.
        return emergencyContactsInteractor.new EmergencyContactsNavigator();
    }

    EmergencyContactsInteractor provideInteractor(Scheduler ioScheduler,
                                                  Scheduler mainScheduler,
                                                  EmergencyContactsRouter router,
                                                  Flowable<List<EmergencyContactEntity>> contactsObservable,
                                                  EventBus tracker) {
        return new EmergencyContactsInteractor(ioScheduler, mainScheduler, router, contactsObservable, tracker);
    }

    EmergencyContactsRouter provideRouter(Application application) {
        return new EmergencyContactsRouter(application);
    }
}
