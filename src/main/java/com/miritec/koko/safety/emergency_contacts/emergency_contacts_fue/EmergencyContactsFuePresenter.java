/*
 * Hosts the add-contact flow for the first-use screen. It builds an EmergencyContactsPresenter
 * with the Presenter2 filling the view role, the FueInteractor as the manual contact source, and
 * an action that only closes dialogs. onStart sends a resume and subscribes to add-button clicks,
 * which open the choice dialog. onStop clears the add-contact subscriptions and onPause disposes
 * manual selection. startWorkflow hands the Presenter2 to the navigator.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.content.Context;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class EmergencyContactsFuePresenter extends BaseInteractor {

    private final EmergencyContactsFuePresenter2 interactor;
    private final EmergencyContactsPresenter contactPresenter;
    private EmergencyContactsNavigator navigator;

    protected EmergencyContactsFuePresenter(Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,
                                            EmergencyContactsFueInteractor workflow,
                                            EmergencyContactsFuePresenter2 interactor,
                                            Context context,
                                            PublishSubject<ActivityEvent> activityCallback,
                                            EmergencyContactUtil contactUtil,
                                            AnalyticsTracker tracker,
                                            EmergencyContactsNavigator presenter,
                                            Observable<CircleEntity> circleObservable,
                                            String circleId) {
        super(subscribeScheduler, observeScheduler);
        this.interactor = interactor;
        this.navigator = presenter;
        // Used as both the done action and the cancel action of the contact-added dialog; it only
        // closes the dialog.
        io.reactivex.functions.Consumer dismissAction = new io.reactivex.functions.Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                handleClick(kokoDialog);
            }

            public void handleClick(KokoDialog dialog) throws Exception {
                dialog.dismissDialog();
            }
        };
        contactPresenter = new EmergencyContactsPresenter(subscribeScheduler,
                observeScheduler, interactor, workflow, context, contactUtil, tracker,
                circleObservable, dismissAction, activityCallback, circleId);
    }

    @Override
    public void onStart() {
        // The resume goes out before the click subscription. It only reaches a manual zip that is
        // already subscribed, such as one started before the screen was left.
        contactPresenter.resumeManualSelection();
        // The click value is ignored. The subscription is handed to the base class's disposables
        // rather than to contactPresenter's.
        addDisposable(interactor.getAddButtonObservable2().subscribe((Object click) -> onAddClicked(click)));
    }

    private void onAddClicked(Object click) throws Exception {
        contactPresenter.showAddContactChoice();
    }

    @Override
    public void onStop() {
        // Only the add-contact subscriptions are cleared here; manual-selection zips are handled
        // in onPause.
        contactPresenter.clearDisposables();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes the manual composite itself rather than only its contents, so that composite
        // stays disposed for the rest of this presenter's life.
        contactPresenter.disposeManualSelection();
    }

    void startWorkflow() {
        navigator.route(interactor);
    }
}
