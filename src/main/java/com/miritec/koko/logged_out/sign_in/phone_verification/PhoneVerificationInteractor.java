/*
 * Drives phone verification between a send-code screen and an enter-code screen. The constructor
 * registers this interactor with its router. onStart asks that router to show the send-code
 * screen, so setView and setUserData must be called first. The inner ScreenActions is bound to one
 * interactor. It moves from send to enter, and on enter it checks the typed code against the
 * server, then continues to sign-up or shows a toast.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import com.miritec.koko.R;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

public class PhoneVerificationInteractor extends BaseInteractor {

    /**
     * Names the screen that raised an action in ScreenActions.handle: SEND moves on to code entry,
     * ENTER submits the code.
     */
    public enum PhoneVerificationScreenType {
        SEND, ENTER
    }

    public void setView(final LifecyclePresenter view) {
        this.view = view;
    }

    private final PhoneVerificationRouter router;
    private final PhoneVerificationUtil verificationUtil;
    private final LoggedOutInteractor.ScreenListener loggedOutListener;

    /**
     * Set through setView before onStart and passed to the router as the view that renders the
     * send-code screen.
     */
    LifecyclePresenter view;

    public void setUserData(final UserData userData) {
        this.userData = userData;
    }

    /**
     * Holds the country code and phone number given to the send-code screen when onStart runs.
     */
    UserData userData;

    protected PhoneVerificationInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, PhoneVerificationRouter router, PhoneVerificationUtil verificationUtil, LoggedOutInteractor.ScreenListener loggedOutListener) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        // Hands this interactor to the router during construction, so the router refers to it
        // before onStart is ever called.
        this.router.setInteractor(this);
        this.verificationUtil = verificationUtil;
        this.loggedOutListener = loggedOutListener;
    }

    @Override
    public void onStart() {
        // view must be set first; with view still null, the router's renderState call throws
        // NullPointerException.
        router.showSendCode(view, userData);
    }

    @Override
    public void onStop() {
        // Teardown goes through the base dispose(); the verification subscription from
        // ScreenActions is registered on this interactor with addDisposable.
        dispose();
    }

    /**
     * As an inner class, each instance acts through the interactor that created it: its router,
     * verification helper, schedulers and sign-up listener.
     */
    public class ScreenActions {
        /**
         * view and userData are the caller's arguments and shadow the interactor's fields; for
         * SEND, code is not read.
         */
        public void handle(PhoneVerificationScreenType type, LifecyclePresenter view,
                             UserData userData, String code) {
            switch (type) {
                case SEND:
                    PhoneVerificationInteractor.this.router
                            .showEnterCode(view, userData);
                    break;
                case ENTER:
                    // Verifies code against the country code and phone number from userData. The
                    // work runs on the subscribe scheduler and the result is handled on the
                    // observe scheduler.
                    PhoneVerificationInteractor.this.addDisposable(verificationUtil
                            .verifyPhone(code, userData.getCountryCode(), userData.getPhone())
                            .subscribeOn(PhoneVerificationInteractor.this.getSubscribeScheduler())
                            .observeOn(PhoneVerificationInteractor.this.getObserveScheduler())
                            .subscribe(new Consumer<PhoneVerificationUtil.Result>() {
                                @Override
                                public void accept(PhoneVerificationUtil.Result result) throws Exception {
                                    // SendCodeSuccess continues to sign-up with the same userData,
                                    // SendCodeNotVerified shows the wrong-code toast, and any
                                    // other result shows the server failure toast. Both toasts go
                                    // to the view passed to handle.
                                    switch (result) {
                                        case SendCodeSuccess:
                                            PhoneVerificationInteractor.this.loggedOutListener.continueToSignUp(userData);
                                            return;
                                        case SendCodeNotVerified:
                                            view.showToastResource(R.string.phone_number_verify_error_wrong_code, false);
                                            return;
                                        default:
                                            view.showToastResource(R.string.server_fail, false);
                                            return;
                                    }
                                }
                            }));
                    break;
            }
        }
    }
}
