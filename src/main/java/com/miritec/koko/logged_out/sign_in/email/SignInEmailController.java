/*
 * Hosts the email sign-in screen. When its view is created, it takes the presenter from a new
 * builder, inflates the layout as a SignInEmailView and hands that view the presenter. On destroy
 * it releases the sign-in email component from the root subcomponent.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignInEmailController extends KokoBaseController {


    private SignInEmailPresenter presenter;


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        // Must come before setPresenter below, since the presenter field is only filled by
        // initialize.
        initializeOnce((BaseActivity)context);
        SignInEmailView view = (SignInEmailView) inflater.inflate(R.layout.sign_in_email_layout, container,false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent component = (AppComponent) activity.getApplication();
        SignInEmailBuilder signInEmailBuilder = new SignInEmailBuilder(component);
        presenter=signInEmailBuilder.getPresenter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent)getActivity().getApplication()).getRootSubcomponent().releaseSignInEmailComponent();
    }
}
