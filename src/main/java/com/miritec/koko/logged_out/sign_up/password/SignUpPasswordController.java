/*
 * Hosts the password screen. The constructor reads the user data from its arguments, and
 * initialize builds a SignUpPasswordBuilder to get the injected presenter. onCreateView inflates
 * the layout and hands that presenter to the view. onDestroy calls unregister on the root
 * subcomponent.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignUpPasswordController extends KokoBaseController {

    public static final String USER_DATA_KEY = "user_data";

    private SignUpPasswordPresenter presenter;
    private UserData userData;

    public SignUpPasswordController(Bundle args) {
        super(args);
        userData = args.getParcelable(USER_DATA_KEY);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Initialization comes first so presenter is set before it is handed to the view; the cast
        // fails if the container's context is not a BaseActivity.
        initializeOnce((BaseActivity) container.getContext());

        SignUpPasswordView view = (SignUpPasswordView) inflater
                .inflate(R.layout.sign_up_password_layout, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent parentComponent = (AppComponent) activity.getApplication();
        SignUpPasswordBuilder builder = new SignUpPasswordBuilder(parentComponent, userData);
        presenter = builder.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getActivity() is read after super.onDestroy(), so the activity must still be reachable
        // at that point.
        AppComponent parentComponent = (AppComponent) getActivity().getApplication();
        parentComponent.getRootSubcomponent().unregister();
    }
}
