/*
 * Decides which emergency contacts screen to show. On onStart it raises a fullscreen progress
 * state over the event bus and takes only the first list emitted by the contacts stream. It routes
 * to the contacts list when that list has entries, or to the Fue screen when it is empty, and then
 * clears the progress state; errors clear it too and are logged. Active and inactive states are
 * published through eventSubject, and the inner navigator lets the list and Fue presenters switch
 * to each other through the same router.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFuePresenter2;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenter;
import com.miritec.koko.safety.emergency_contacts.workflow.EmergencyContactsWorkflow;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class EmergencyContactsInteractor extends BaseInteractor implements EmergencyContactsWorkflow {
    /**
     * A BehaviorSubject, so each new events subscriber at once receives the current state, which
     * starts at INACTIVE.
     */
    protected BehaviorSubject<InteractorEvent> eventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    private final String tag = EmergencyContactsInteractor.class.getSimpleName();
    private final String logTag = "ECInteractor";
    /**
     * Must be set through setPresenter before the contacts load, since both routing calls pass it
     * on.
     */
    private LifecyclePresenter presenter;

    private final EmergencyContactsRouter router;
    private final Flowable<List<EmergencyContactEntity>> contactsObservable;
    private EventBus tracker;

    protected EmergencyContactsInteractor(Scheduler subscribeScheduler,
                                          Scheduler observeScheduler,
                                          EmergencyContactsRouter router,
                                          Flowable<List<EmergencyContactEntity>> contactsObservable,
                                          EventBus tracker) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        // Registering with the router lets router.getInteractor return this instance.
        this.router.addChild(this);
        this.contactsObservable = contactsObservable;
        this.tracker = tracker;
    }

    public void setPresenter(LifecyclePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        setLoading(true);
        // firstElement makes this a one-shot load for each onStart; later emissions from the
        // flowable are not observed.
        addDisposable(contactsObservable.firstElement()
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(this::onContactsLoaded,
                        this::onContactsError)
        );
        eventSubject.onNext(InteractorEvent.ACTIVE);
    }

    /**
     * A list of size 0 shows the Fue screen; one or more contacts show the list.
     */
    private void onContactsLoaded(List<EmergencyContactEntity> emergencyContacts) throws Exception {
        if (emergencyContacts.size() > 0) {
            router.showContactsList(presenter);
        } else {
            router.showFue(presenter);
        }
        setLoading(false);
    }

    private void onContactsError(Throwable throwable) throws Exception {
        // The progress state is cleared even on failure, so it does not stay raised.
        setLoading(false);
        L360Log.logError(logTag,
                "Error getting emergency contacts: " + throwable.getMessage());
    }

    @Override
    public void onStop() {
        dispose();
        eventSubject.onNext(InteractorEvent.INACTIVE);
    }

    private void setLoading(boolean isLoading){
        // The class's simple name is the tag in the progress args, while logTag is used only for
        // error logs.
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, tag);
        tracker.emit(18, bundle);
    }

    @Override
    public Observable<InteractorEvent> events() {
        return eventSubject;
    }

    public class EmergencyContactsNavigator {

        public void route(EmergencyContactsListPresenter presenter) {
            router.showFueFromList(presenter);
        }

        public void route(EmergencyContactsFuePresenter2 presenter) {
            router.showContactsListFromFue(presenter);
        }
    }
}
