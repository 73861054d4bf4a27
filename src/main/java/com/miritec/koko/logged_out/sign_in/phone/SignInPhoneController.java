/*
 * Hosts the phone sign-in view. The constructor reads the email flag from its bundle. View
 * creation builds the screen's object graph through SignInPhoneBuilder and hands its presenter to
 * the newly inflated view. Destruction releases the root subcomponent's sign-in phone injector.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignInPhoneController extends KokoBaseController {


    private boolean isFromEmail;

    private SignInPhonePresenter presenter;

    public SignInPhoneController(Bundle bundle) {
        super(bundle);
        // A null bundle leaves the flag false.
        if(bundle != null)
        isFromEmail = bundle.getBoolean("is_from_email");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The presenter field is filled only in initialize. It has to be set before setPresenter
        // below, or the view's attach handler would dereference null.
        initializeOnce((BaseActivity) container.getContext());
        SignInPhoneView view = (SignInPhoneView) inflater.inflate
                (R.layout.sign_in_phone_layout, container, false);

        view.setPresenter(presenter);

        return view;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent app = (AppComponent) baseActivity.getApplication();
        SignInPhoneBuilder builder = new SignInPhoneBuilder(app,isFromEmail);
        presenter = builder.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseSignInPhoneInjector();
    }
}
