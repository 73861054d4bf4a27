/*
 * Hosts the edit-email screen as a controller. Initialization builds an EditEmailInjector from the
 * application's AppComponent to get the presenter. View creation inflates the layout, hands it
 * that presenter and adds a status-bar margin.
 */
package com.miritec.koko.settings.edit_email;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class EditEmailController extends KokoBaseController {
    EditEmailPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Must come before setPresenter below, because presenter is only assigned inside
        // initialize.
        initializeOnce((BaseActivity) viewGroup.getContext());
        EditEmailView view = (EditEmailView) layoutInflater.inflate(R.layout.view_edit_email, viewGroup, false);
        view.setPresenter(presenter);
        ViewUtils.addStatusBarMargin(view);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The Application object is cast to AppComponent, so the application class has to
        // implement it or this throws ClassCastException.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        EditEmailInjector injector = new EditEmailInjector(appComponent);
        presenter = injector.getPresenter();
    }
}
