/*
 * Runs the enter-code screen's logic. On start it shows the phone number. Submitting passes the
 * entered code to the shared ScreenActions as an ENTER action. Resending asks the verification
 * helper for a new SMS code and updates the presenter when that completes or fails. A code length
 * is valid only at exactly six.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class EnterCodeInteractor extends BaseInteractor {
    private final EnterCodeRouter router;
    private final EnterCodePresenter presenter;
    private final PhoneVerificationInteractor.ScreenActions screenActions;
    /**
     * Supplied once by the module and read by every action; its country code and phone identify
     * the number being verified.
     */
    private UserData userData;
    private final PhoneVerificationUtil verificationUtil;

    protected EnterCodeInteractor(io.reactivex.Scheduler subscribeScheduler, io.reactivex.Scheduler observeScheduler, EnterCodeRouter router, EnterCodePresenter presenter, PhoneVerificationInteractor.ScreenActions screenActions, UserData userData, PhoneVerificationUtil verificationUtil) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.screenActions = screenActions;
        this.userData = userData;
        this.verificationUtil = verificationUtil;
    }

    @Override
    public void onStart() {
        presenter.showPhoneNumber(userData);
    }

    @Override
    public void onStop() {
        dispose();
    }

    void submitCode() {
        // The presenter doubles as the view for ScreenActions, so verification toasts appear on
        // this screen.
        screenActions.handle(PhoneVerificationInteractor.PhoneVerificationScreenType.ENTER, presenter, userData, presenter.getEnteredCode());
    }

    void resendCode() {
        verificationUtil.sendSmsCode(userData.getCountryCode(), userData.getPhone())
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registers the resend subscription with this interactor, so it belongs to
                        // the teardown in onStop.
                        EnterCodeInteractor.this.addDisposable(disposable);
                    }

                    @Override
                    public void onComplete() {
                        EnterCodeInteractor.this.presenter.clearCode();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error display is shared with the send-code screen's handling.
                        SendCodeInteractor.handleError(e, EnterCodeInteractor.this.presenter);
                    }
                });
    }

    boolean isValidCodeLength(int count) {
        // Exact match only: 5 or 7 gives false, 6 gives true.
        return count == 6;
    }
}
