/*
 * Conductor controller for the edit-profile screen. It gets its presenter once from an
 * EditProfileModule built on the application-level component, inflates the layout and hands that
 * presenter to the view before the view is attached.
 */
package com.miritec.koko.edit_profile;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

/**
 * Controller used to display the edit profile screen.
 */

public class EditProfileScreen extends KokoBaseController {
    EditProfilePresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity or this cast throws; the presenter is
        // fetched before inflation so it can be set on the view below.
        initializeOnce((BaseActivity)container.getContext());
        EditProfileView view = (EditProfileView) inflater.inflate(R.layout.view_edit_profile, container, false);
        // Must happen before the view is attached, because onAttachedToWindow calls
        // presenter.attachView without a null check.
        view.setPresenter(presenter);

        ViewUtils.addStatusBarMargin(view);
        return view;

    }

    @Override
    protected void initialize(BaseActivity context) {
        // The Application object must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        AppComponent parentComponent = (AppComponent)context.getApplication();
        EditProfileModule module = new EditProfileModule(parentComponent);
        presenter = module.providePresenter();
    }
}
