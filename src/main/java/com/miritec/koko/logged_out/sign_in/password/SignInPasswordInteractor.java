/*
 * Holds the password step's logic. On start it has the presenter refresh the title, and signIn
 * stores the typed password in the user data and hands both to the sign-in navigator. goBack
 * returns to phone verification, and the forgot-password action goes through the router. userData
 * is the same object the module was built with.
 */
package com.miritec.koko.logged_out.sign_in.password;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class SignInPasswordInteractor extends BaseInteractor {

    private final SignInPasswordRouter router;
    private final SignInPasswordPresenter presenter;
    private final SignInInteractor.Navigator listener;
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    protected SignInPasswordInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, SignInPasswordRouter router, SignInPasswordPresenter presenter, SignInInteractor.Navigator listener, UserData userData) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.listener = listener;
        this.userData = userData;
    }

    @Override
    public void onStart() {
        presenter.updateView();
    }

    @Override
    public void onStop() {
        dispose();
    }

    void signIn() {
        // getPasswordText returns null when no view is attached, and in that case null is stored
        // as the password.
        userData.setPassword(presenter.getPasswordText());
        listener.navigate(SignInInteractor.SignInScreenType.PASSWORD, userData, presenter);
    }

    void goBack() {
        listener.showPhoneVerification(presenter, userData);
    }

    boolean isPasswordValid(int passwordLength) {
        // Only the length counts: 5 characters gives false, and 6 or more gives true.
        return passwordLength >= 6;
    }

    void openForgotPassword() {
        router.openUrl("https://www.app.example/forgot-password");
    }
}
