/*
 * Controller for the change-password screen. When its view is created it resolves the screen's
 * presenter through a ChangePasswordInjector, inflates the layout, gives the presenter to the view
 * and adds a status-bar margin.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class ChangePasswordController extends KokoBaseController {

    ChangePasswordPresenter2 presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Must run before setPresenter below, because presenter is only assigned in initialize.
        initializeOnce((BaseActivity) container.getContext());

        ChangePasswordView view = (ChangePasswordView) inflater.inflate(
                R.layout.view_change_password, container, false);

        view.setPresenter(presenter);
        ViewUtils.addStatusBarMargin(view);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        // Constructing the injector performs the injection, so its presenter can be read on the
        // next line.
        ChangePasswordInjector injector = new ChangePasswordInjector(appComponent);
        presenter = injector.getPresenter();
    }
}
