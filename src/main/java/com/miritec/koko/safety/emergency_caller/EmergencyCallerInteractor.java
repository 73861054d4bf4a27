/*
 * Runs the help-alert countdown. onStart subscribes to the circle source and publishes ACTIVE, and
 * each loaded circle makes the presenter show a ten-second countdown and starts a one-second
 * timer. When the count reaches zero, the interactor sends a panic status for the current circle's
 * id and calls the presenter's showCallDialog. It publishes SUCCESS or ERROR once the request
 * finishes. cancelHelpAlert publishes CANCELLED instead, and both paths log an analytics event
 * tagged with the invoke source.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.koko.safety.emergency_caller.workflow.EmergencyCallerWorkflow;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.api.SafetyNetworkApi;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class EmergencyCallerInteractor extends BaseInteractor implements EmergencyCallerWorkflow {

    public enum HelpAlertState {
        CANCELLED, SUCCESS, ERROR
    }

    /**
     * Seconds left in the countdown; reset to 10 by each start and stop, and lowered by one on
     * each tick.
     */
    private int countdownSeconds = 10;

    private AnalyticsTracker analytics;
    private InAppMessenger notifier;

    private Disposable countdownSubscription;

    /**
     * The last circle emitted by circleSource; sendHelpAlert reads its id, so the alert goes to
     * whichever circle arrived most recently.
     */
    CircleEntity circleEntity;
    private final EmergencyCallerPresenter presenter;
    final SafetyNetworkApi safetyApi;
    private final Observable<CircleEntity> circleSource;
    /**
     * PublishSubject: only subscribers present when an outcome is emitted receive it; nothing is
     * replayed.
     */
    private PublishSubject<HelpAlertState> helpAlertStateSubject;
    /**
     * BehaviorSubject, so a new subscriber to events() receives the current ACTIVE or INACTIVE
     * state at once.
     */
    BehaviorSubject<InteractorEvent> eventSubject;
    private String invokeSource;

    public String getInvokeSource() {
        return invokeSource;
    }

    protected EmergencyCallerInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                        EmergencyCallerPresenter presenter,
                                        Observable<CircleEntity> circleSource, SafetyNetworkApi safetyApi,
                                        AnalyticsTracker analytics, InAppMessenger notifier,
                                        String invokeSource) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.circleSource = circleSource;
        this.safetyApi = safetyApi;
        this.eventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
        this.helpAlertStateSubject = PublishSubject.create();
        this.analytics = analytics;
        this.notifier = notifier;
        this.invokeSource = invokeSource;
    }

    public Observable<HelpAlertState> getHelpAlertStates() {
        // hide() exposes the subject only as an Observable, so callers cannot push states into it.
        return helpAlertStateSubject.hide();
    }

    @Override
    public void onStart() {
        addDisposable(
                circleSource
                        .observeOn(getObserveScheduler())
                        .subscribeOn(getSubscribeScheduler())
                        .subscribe(entity -> onCircleLoaded(entity))
        );
        eventSubject.onNext(InteractorEvent.ACTIVE);
    }

    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
        this.circleEntity = circleEntity;
        presenter.showCountdown(countdownSeconds);
        // A later circle emission shows the countdown again, but startCountdown returns early
        // while a timer runs, so the running count is not restarted.
        startCountdown();
    }

    void startCountdown() {
        // Allows only one interval subscription at a time.
        if (countdownSubscription != null) {
            return;
        }
        countdownSeconds = 10;
        // interval(1, 1, SECONDS) first fires after one second and then every second. Starting
        // from 10, the tenth tick brings the count to 0 and sends the alert, about ten seconds
        // after the start.
        countdownSubscription = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(time -> tick(time))
        ;
    }

    private void tick(Long time) throws Exception {
        --countdownSeconds;
        // Only the tick that reaches exactly 0 sends the alert; sendHelpAlert then stops the
        // timer, so no further ticks lower the count.
        if (countdownSeconds == 0) {
            sendHelpAlert();
        }
    }

    void stopCountdown() {
        // Nulling the field lets startCountdown start a new timer later. The count resets to 10
        // even when no timer was running.
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }
        countdownSeconds = 10;
    }

    @Override
    public void onStop() {
        // The countdown timer was never passed to addDisposable, so it is stopped separately after
        // the disposables are cleared and INACTIVE is published.
        dispose();
        eventSubject.onNext(InteractorEvent.INACTIVE);
        stopCountdown();
    }

    public void sendHelpAlert() {
        // Requires a loaded circle, because the id comes from circleEntity.
        addDisposable(
                safetyApi.sendPanicStatus(circleEntity.getId().toString())
                        .observeOn(getObserveScheduler())
                        .subscribeOn(getSubscribeScheduler())
                        .subscribe(
                                () -> onAlertSuccess()
                                , e -> onAlertError(e)
                        )
        );
        // showCallDialog and stopCountdown run at once, without waiting for the request, whose
        // outcome arrives later on the observe scheduler.
        presenter.showCallDialog();
        stopCountdown();
    }

    private void onAlertSuccess() throws Exception {
        analytics.logEvent("help-alert-sent", "delivery", "success", "invoke-source", invokeSource);
        // Only success triggers the in-app notifier event; a failure is logged and published but
        // not announced.
        notifier.triggerEvent("help-alert-sent");
        helpAlertStateSubject.onNext(HelpAlertState.SUCCESS);
    }

    private void onAlertError(Throwable e) throws Exception {
        analytics.logEvent("help-alert-sent", "delivery", "failure", "invoke-source", invokeSource);
        helpAlertStateSubject.onNext(HelpAlertState.ERROR);
    }

    /**
     * Cancelling sends no panic status, but it ends the screen and resets the countdown the same
     * way sendHelpAlert does.
     */
    public void cancelHelpAlert() {
        analytics.logEvent("help-alert-sent", "delivery", "cancelled", "invoke-source", invokeSource);
        helpAlertStateSubject.onNext(HelpAlertState.CANCELLED);
        presenter.showCallDialog();
        stopCountdown();
    }

    @Override
    public Observable<InteractorEvent> events() {
        return eventSubject.hide();
    }

}
