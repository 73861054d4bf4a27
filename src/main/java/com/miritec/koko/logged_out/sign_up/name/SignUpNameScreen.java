/*
 * Controller for the name step. The user data arrives in a bundle. View creation builds the
 * component once to get its presenter, then hands that presenter to the inflated view. Destruction
 * releases the name injector from the root subcomponent.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SignUpNameScreen extends KokoBaseController {

    private UserData userData;
    private SignUpNamePresenter presenter;

    public SignUpNameScreen(Bundle extras) {
        // The key must match the one SignUpNameComponent.getScreen writes.
        this.userData = extras.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Initialization runs before inflation so that presenter is already set when it is passed
        // to the view.
        initializeOnce((BaseActivity) container.getContext());
        SignUpNameView signUpNameView = (SignUpNameView) inflater.inflate(R.layout.sign_up_name_layout, container, false);
        signUpNameView.setPresenter(presenter);
        return signUpNameView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        presenter = new SignUpNameComponent(appComponent, userData).getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releaseSignUpNameInjector();
    }
}
