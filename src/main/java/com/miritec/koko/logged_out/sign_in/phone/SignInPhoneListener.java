/*
 * Reacts to the phone sign-in presenter. On start it asks the presenter to hide the keyboard when
 * the screen was reached from email, and on stop it calls the base class's dispose. Its two
 * actions hand the sign-in navigator either the entered phone details or a request to show another
 * screen.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class SignInPhoneListener extends BaseInteractor {
    private final SignInPhoneRouter router;
    private final SignInPhonePresenter presenter;
    private final SignInInteractor.Navigator interactorListener;

    private final boolean isFromEmail;

    protected SignInPhoneListener(Scheduler subscribeScheduler, Scheduler observeScheduler, SignInPhoneRouter router, SignInPhonePresenter presenter, SignInInteractor.Navigator navigator, boolean isFromEmail) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.interactorListener = navigator;
        this.isFromEmail = isFromEmail;
    }

    @Override
    public void onStart() {
        if(isFromEmail)
            presenter.hideKeyboard();
    }

    @Override
    public void onStop() {
        dispose();
    }

    void continueWithPhone() {
        UserData user = new UserData();
        // Both values come from the presenter, which returns null when no view is attached, so the
        // UserData may carry nulls.
        user.setCountryCode(presenter.getCountryCode());
        user.setPhone(presenter.getNationalNumber());
        interactorListener.navigate(SignInInteractor.SignInScreenType.PHONE, user,presenter);
    }

    void goToEmailSignIn() {
        interactorListener.showScreen(SignInInteractor.SignInScreenType.PHONE, presenter);
    }
}
