/*
 * Hosts the password sign-in screen as a screen controller. The constructor reads the user data
 * from its arguments, and initialize builds a SignInPasswordBuilder to get the presenter.
 * onCreateView inflates the layout and hands it that presenter, and onDestroy releases the
 * injector the builder created.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignInPasswordController extends KokoBaseController {

    private SignInPasswordPresenter presenter;
    private UserData userData;

    public SignInPasswordController(Bundle args) {
        super(args);
        // Reads the key written by SignInPasswordBuilder.buildScreen; a missing entry leaves
        // userData null.
        userData = args.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());

        SignInPasswordView view = (SignInPasswordView) inflater.inflate(R.layout.sign_in_password_layout, container, false);
        // presenter is assigned only in initialize, and the view needs it before it is attached to
        // a window.
        view.setPresenter(presenter);

        return view;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();

        SignInPasswordBuilder builder = new SignInPasswordBuilder(appComponent, userData);
        presenter = builder.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseSignInPasswordInjector();
    }
}
