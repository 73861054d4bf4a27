/*
 * Relays between the password view and the interactor. View attach and detach start and stop the
 * interactor, and submit and length checks are forwarded to it. Avatar and title coming from the
 * interactor are pushed to the view only while one is attached. setInteractor must be called
 * before a view attaches, or the lifecycle calls throw.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.app.Activity;
import android.graphics.Bitmap;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SignUpPasswordPresenter<V extends SignUpPasswordContract> extends LifecyclePresenter<V>  {
    private SignUpPasswordInteractor interactor;

    public void setInteractor(SignUpPasswordInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    void submitPassword() {
        interactor.submit();
    }

    String getPassword() {
        // Returns null when no view is attached.
        return getView() != null ? getView().getPasswordText() : null;
    }

    boolean isPasswordValid(int length) {
        return interactor.isPasswordLongEnough(length);
    }

    public Activity getActivity() {
        // Resolves the activity from the attached view's context, or returns null without a view.
        return getView() != null ? ViewUtils.getActivity(getView().getView().getContext()) : null;
    }

    public void setProfileBitmap(Bitmap bitmap) {
        if (getView() != null) {
            getView().setProfileImage(toDrawable(bitmap));
        }
    }

    private androidx.core.graphics.drawable.RoundedBitmapDrawable toDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            // getActivity() is dereferenced here, so this needs an attached view; setProfileBitmap
            // checks for one before calling.
            androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable =
                    androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
            // Crops the drawn bitmap to a circle.
            roundedDrawable.setCircular(true);
            return roundedDrawable;
        }

        // A null bitmap gives a null drawable, which is passed on to the view as is.
        return null;
    }

    void setTitle(String title) {
        if (getView() != null) {
            getView().setTitleName(title);
        }
    }
}
