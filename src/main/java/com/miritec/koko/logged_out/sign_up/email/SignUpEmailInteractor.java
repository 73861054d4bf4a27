/*
 * Logic for the email sign-up step. onStart shows the avatar chosen earlier, and submit copies the
 * typed email into the shared user data and hands it to the parent sign-up listener. isValidEmail
 * checks the address format, which the view uses to enable its next button.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.graphics.Bitmap;
import android.util.Patterns;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.ImageUtils;

import java.util.regex.Matcher;

import io.reactivex.Scheduler;

public class SignUpEmailInteractor extends BaseInteractor {

    private final SignUpEmailPresenter presenter;
    private final SignUpEmailRouter router;
    private final SignUpInteractor.ScreenListener listener;
    private UserData userData;

    protected SignUpEmailInteractor(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            SignUpEmailRouter router,
            SignUpEmailPresenter presenter,
            SignUpInteractor.ScreenListener listener, UserData userData) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.listener = listener;
        this.userData = userData;
    }

    @Override
    public void onStart() {
        // Both checks guard the bitmap load: with no user data or no avatar URI, the view keeps
        // its current image.
        if (userData != null && userData.getAvatarUri() != null) {
            Bitmap profileImage = ImageUtils.loadBitmap(presenter.getActivity(), userData.getAvatarUri());
            presenter.setProfileImage2(profileImage);
        }
    }

    @Override
    public void onStop() {
        dispose();
    }

    void submit() {
        // getEmail2 returns null when no view is attached, so the stored email would then be null.
        userData.setEmail(presenter.getEmail2());
        listener.dispatch(SignUpInteractor.SignUpScreenType.EMAIL, userData, presenter);
    }

    boolean isValidEmail(String email) {
        // Pattern.matcher throws NullPointerException for a null email, and matches requires the
        // whole string to fit the pattern.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
        return matcher.matches();
    }

}
