/*
 * Hosts the email sign-up view. The constructor reads the user data from its arguments, and
 * initialize makes a builder to get a presenter. onCreateView inflates the view and hands it that
 * presenter, and onDestroy releases the injector from the root subcomponent.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignUpEmailController extends KokoBaseController {
    private SignUpEmailPresenter presenter;
    private UserData userData;

    public SignUpEmailController(Bundle args) {
        super(args);
        userData = args.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());
        // presenter must already be set here, because the view calls into it as soon as it is
        // attached to the window.
        SignUpEmailView mvpView = (SignUpEmailView) inflater.inflate(R.layout.sign_up_email_layout, container, false);
        mvpView.setPresenter(presenter);
        return mvpView;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        presenter = new SignUpEmailBuilder(appComponent, userData).getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releaseSignUpEmailInjector();
    }
}
