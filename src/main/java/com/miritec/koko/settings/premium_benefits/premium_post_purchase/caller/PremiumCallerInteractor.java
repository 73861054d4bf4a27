/*
 * Places a call to callerId once a circle is known, and sends a live advisor hangup for that
 * circle when the call ends. onStart takes the first circle, stores its id, registers a call-state
 * listener and dials. setCallerId must run before that circle arrives. The listener waits for
 * off-hook followed by idle, then unregisters and sends the hangup.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.network.PremiumNetworkUtils;
import com.miritec.koko.utilities.PhoneUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

public class PremiumCallerInteractor extends BaseInteractor {

    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    private String callerId;

    private final CallerScreenController controller;
    private final Context context;
    private final Observable<CircleEntity> circleStream;
    private String circleId;

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /** Constructor */
    protected PremiumCallerInteractor(Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      CallerScreenController controller,
                                      Observable<CircleEntity> circleStream,
                                      Context context) {
        super(subscribeScheduler, observeScheduler);

        this.controller = controller;
        this.context = context;
        this.circleStream = circleStream;
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstElement stops after one circle, so later circle changes never trigger another call;
        // an empty stream means nothing is dialed.
        addDisposable(circleStream.firstElement()
                .subscribe(new Consumer<CircleEntity>() {
                    @Override
                    public void accept(CircleEntity circleEntity) throws Exception {
                        circleId = circleEntity.getId().getValue();
                        startMonitoring();
                    }
                }));

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the first-circle subscription if it has not emitted yet, so no call is placed
        // after stop.
        dispose();
    }

    private class CallStateListener extends PhoneStateListener {

        /**
         * Set on off-hook, so an idle state before the call connects does not end monitoring, such
         * as the one Android reports right after registration.
         */
        private boolean wasOffHook = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only idle and off-hook matter, and ringing is ignored; for example, off-hook then
            // idle sends one hangup, while idle alone does nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (wasOffHook) {
                        stopListening();
                        hangUpLiveAdvisor();
                        wasOffHook = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    wasOffHook = true;
                    break;
            }
        }
    }

    public void startMonitoring() {
        // The listener is registered before dialing so this call's off-hook transition is not
        // missed.
        listenForCalls();
        PhoneUtils.callOrDial(context, callerId);
    }

    private void listenForCalls() {

        // The service and listener are created once and reused, so repeated monitoring
        // re-registers the same listener instead of adding another.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (phoneStateListener == null) {
            phoneStateListener = new CallStateListener();
        }

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopListening() {
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener from all events; the null check covers the case
            // where listenForCalls never ran.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void hangUpLiveAdvisor() {
        // Sends the hangup for the circleId stored in onStart; failures are logged and not
        // retried.
        PremiumNetworkUtils.liveAdvisorHangup(context, circleId)
                .subscribe(new CompletableObserver() {

                    Disposable disposable;

                    // region CompletableObserver

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                    }

                    @Override
                    public void onComplete() {
                        disposeIfActive();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Exception exception = new Exception(e);
                        L360Log.logError("PremiumCallerInteractor",
                                exception.getMessage(),
                                exception);
                        disposeIfActive();
                    }

                    // endregion

                    private void disposeIfActive(){
                        // Disposing after a terminal event only releases resources, and the
                        // isDisposed check makes a repeated call harmless.
                        if (disposable != null &&
                                !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                });
    }

}
