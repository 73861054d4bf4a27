/*
 * Email sign-in logic: it checks addresses against the platform email pattern and forwards the
 * user's choices to the sign-in navigator, passing its presenter along. Submitting wraps the email
 * in a new UserData for the navigator. Stopping disposes the base interactor's subscriptions, and
 * starting does nothing.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.util.Patterns;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class SignInEmailInteractor  extends BaseInteractor {

    private final SignInEmailRouter router;
    private final SignInEmailPresenter presenter;
    private final SignInInteractor.Navigator listener;



    protected SignInEmailInteractor(Scheduler subscribeScheduler, Scheduler observeOnScheduler, SignInEmailRouter router, SignInEmailPresenter presenter, SignInInteractor.Navigator listener) {
        super(subscribeScheduler, observeOnScheduler);
        this.router = router;
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        dispose();
    }


    void signInWithEmail(String email) {
        UserData data = new UserData();
        data.setEmail(email);
        listener.navigate(SignInInteractor.SignInScreenType.EMAIL,data,presenter);
    }


    void switchToPhoneSignIn() {
        listener.showScreen(SignInInteractor.SignInScreenType.EMAIL,presenter);
    }

    boolean isValidEmail(String email) {
        return email.matches(Patterns.EMAIL_ADDRESS.pattern());
    }
}
