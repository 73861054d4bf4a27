/*
 * Holds the phone step's logic: when the view is attached it prefills the form from the incoming
 * user data, and on continue it packs the entered country code and number into new user data for
 * the sign-up listener. It reads the form only through the presenter and disposes its
 * subscriptions when stopped.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.text.TextUtils;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class SignUpPhoneInteractor extends BaseInteractor {

    private final SignUpPhoneRouter router;
    private final SignUpPhonePresenter presenter;
    private final SignUpInteractor.ScreenListener signUpListener;
    private UserData userData;

    protected SignUpPhoneInteractor(Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    SignUpPhoneRouter router,
                                    SignUpPhonePresenter presenter,
                                    SignUpInteractor.ScreenListener signUpListener,
                                    UserData userData) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.signUpListener = signUpListener;
        this.userData = userData;
    }

    @Override
    public void onStart() {
        // Both country code and phone must be non-null and non-empty; otherwise the form is left
        // as it is.
        if (!TextUtils.isEmpty(userData.getCountryCode()) && !TextUtils.isEmpty(userData.getPhone())) {
            presenter.showUserData(userData);
        }
    }

    @Override
    public void onStop() {
        dispose();
    }

    void goToNextScreen() {
        // A new UserData is built instead of changing the field, so the incoming data stays
        // untouched; either value is null when no view is attached.
        UserData userData = new UserData();
        userData.setCountryCode(presenter.getCountryCode());
        userData.setPhone(presenter.getNationalNumber());
        signUpListener.dispatch(SignUpInteractor.SignUpScreenType.PHONE, userData, presenter);
    }
}
