/*
 * Hosts the phone sign-up screen: it keeps the user data from its bundle, gets a presenter through
 * a SignUpPhoneBuilder, inflates the view and hands it that presenter, and releases the root
 * subcomponent when detached.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignUpPhoneController extends KokoBaseController {

    private SignUpPhonePresenter presenter;
    private UserData userData;
    public SignUpPhoneController(Bundle bundle) {
        super(bundle);
        // Reads the key SignUpPhoneBuilder writes; a bundle without it leaves userData null.
        userData = bundle.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view calls attachView on its presenter once attached to a window, so setPresenter
        // below must run before the view is added.
        initializeOnce((BaseActivity) container.getContext());
        SignUpPhoneView view = (SignUpPhoneView) inflater.inflate(R2.layout.sign_up_phone_layout, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        final SignUpPhoneBuilder signUpBuilder = new SignUpPhoneBuilder(appComponent, userData);
        presenter = signUpBuilder.getPresenter();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        final AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // Paired with the injection done in initialize through the same root subcomponent.
        appComponent.getRootSubcomponent().release();
    }

}
