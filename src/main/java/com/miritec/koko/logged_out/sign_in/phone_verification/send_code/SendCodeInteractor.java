/*
 * Business logic for the send-code screen. onStart shows the stored phone number through the
 * presenter, and onStop disposes subscriptions. requestCode sends an SMS code for the stored
 * country code and phone, goes to the next screen on success and reports errors as toasts.
 * navigateToNextScreen hands control to the phone-verification ScreenActions. handleError is
 * public and static and takes any LifecyclePresenter, so other presenters can use it too.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.text.TextUtils;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.koko.R;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeInteractor extends BaseInteractor {

    private final SendCodePresenter presenter;
    private final SendCodeRouter router;
    private final PhoneVerificationInteractor.ScreenActions interactor;
    private UserData userData;
    private final PhoneVerificationUtil phoneVerificationUtil;

    protected SendCodeInteractor(Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 SendCodeRouter router,
                                 SendCodePresenter presenter,
                                 PhoneVerificationInteractor.ScreenActions interactor,
                                 UserData userData,
                                 PhoneVerificationUtil phoneVerificationUtil) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.interactor = interactor;
        this.userData = userData;
        this.phoneVerificationUtil = phoneVerificationUtil;
    }

    @Override
    public void onStart() {
        presenter.showPhoneNumber(userData);
    }

    @Override
    public void onStop() {
        dispose();
    }

    public void navigateToNextScreen() {
        // Reached both from the already-have-code click and after a successful send; SEND
        // identifies this screen to the shared ScreenActions handler, and the last argument is
        // passed as null.
        interactor.handle(PhoneVerificationInteractor.PhoneVerificationScreenType.SEND, presenter, userData, null);
    }

    public void requestCode() {
        // The request runs on the subscribe scheduler and its results arrive on the observe
        // scheduler; both come from the constructor.
        phoneVerificationUtil.sendSmsCode(userData.getCountryCode(), userData.getPhone())
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered through addDisposable, in the same base class whose dispose()
                        // onStop calls.
                        addDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                        navigateToNextScreen();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e, presenter);
                    }
                });
    }

    public static void handleError(Throwable error, LifecyclePresenter presenter) {
        // Only an HTTP 400 has its body read. Any other status, such as a 500, or any other
        // exception, such as an IOException from the network, shows the generic server_fail text.
        if (error instanceof HttpException && ((HttpException) error).response().code() == 400) {
            try {
                String errorResponse = ((HttpException) error).response().errorBody().string();
                // For the body {"errorMessage":"Bad number"} the toast shows Bad number, and an
                // empty value falls back to server_fail. getString throws JSONException when the
                // key is missing, and the catch below handles that.
                String errorMessage = new JSONObject(errorResponse).getString("errorMessage");
                if (TextUtils.isEmpty(errorMessage)) {
                    presenter.showToastResource(R.string.server_fail, false);
                } else {
                    presenter.showToast(errorMessage, false);
                }
            } catch (IOException | JSONException e) {
                presenter.showToastResource(R.string.server_fail, false);
            }

        } else {
            presenter.showToastResource(R.string.server_fail, false);
        }
    }
    
}
