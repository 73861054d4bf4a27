/*
 * Holds the password step's logic. On start it fills the view with the avatar bitmap and first
 * name from the user data. submit copies the typed password into the user data and dispatches it
 * to the sign-up listener as the PASSWORD screen. A length check decides whether continue is
 * allowed.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.graphics.Bitmap;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.ImageUtils;

import io.reactivex.Scheduler;

public class SignUpPasswordInteractor extends BaseInteractor {
    private final SignUpPasswordPresenter presenter;
    private final SignUpInteractor.ScreenListener signUpListener;
    private UserData userData;
    private final SignUpPasswordRouter router;

    protected SignUpPasswordInteractor(Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       SignUpPasswordRouter router,
                                       SignUpPasswordPresenter presenter,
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
        // Each field is checked on its own, so user data with a first name but no avatar still
        // sets the title.
        if (userData != null && userData.getAvatarUri() != null) {
            // presenter.getActivity() returns null when no view is attached; onStart is called
            // from the presenter's onViewAttached.
            Bitmap bitmap = ImageUtils.loadBitmap(presenter.getActivity(), userData.getAvatarUri());
            presenter.setProfileBitmap(bitmap);
        }

        if (userData != null && userData.getFirstName() != null) {
            presenter.setTitle(userData.getFirstName());
        }
    }

    @Override
    public void onStop() {
        dispose();
    }

    void submit() {
        // Unlike onStart, this does not null-check userData. A null from getPassword, when no view
        // is attached, is stored as is.
        userData.setPassword(presenter.getPassword());
        signUpListener.dispatch(SignUpInteractor.SignUpScreenType.PASSWORD, userData, presenter);
    }

    boolean isPasswordLongEnough(int length) {
        // Six or more characters pass: a length of 5 gives false and 6 gives true.
        return length >= 6;
    }
}
