/*
 * Hosts the enter-code screen as a controller. It reads the user data from its arguments and
 * builds an EnterCodeHolder on first initialization to get the presenter. It then inflates the
 * layout, hands the presenter to the view, and clears the enter-code component when detached.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

/**
 * Controller for the enter code screen.
 */

public class EnterCodeFragment extends KokoBaseController {

    private UserData userData;
    private EnterCodePresenter presenter;

    public EnterCodeFragment(Bundle args) {
        // The key must match the one EnterCodeHolder.createScreen uses when it builds the bundle.
        userData = args.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // This runs before inflation so that presenter is set by the time setPresenter is called;
        // the view's onAttachedToWindow uses it.
        initializeOnce((BaseActivity) container.getContext());
        EnterCodeView view = (EnterCodeView) inflater.inflate(R.layout.enter_code_layout, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        EnterCodeHolder holder = new EnterCodeHolder(appComponent, userData);
        presenter = holder.getPresenter();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // Pairs with getEnterCodeComponent, which EnterCodeHolder calls when it is built.
        appComponent.getRootSubcomponent().clearEnterCodeComponent();
    }
}
