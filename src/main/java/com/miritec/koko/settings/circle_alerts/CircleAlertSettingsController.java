/*
 * Controller for the circle alert settings screen. On view creation it first gets a presenter from
 * a fresh CircleAlertSettingsInjector. It then inflates the list view, wires the presenter and an
 * adapter to it, sets the toolbar title and shows the keyboard.
 */
package com.miritec.koko.settings.circle_alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class CircleAlertSettingsController extends KokoBaseController {

    private CircleAlertSettingsViewPresenter presenter;

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        CircleAlertSettingsInjector injector = new CircleAlertSettingsInjector(appComponent);
        presenter = injector.getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, since initialize reads that activity's
        // Application as the AppComponent.
        initializeOnce((BaseActivity) container.getContext());
        CircleAlertSettingsView view =
                (CircleAlertSettingsView) inflater.inflate(R.layout.circle_settings_alert_view,
                        container, false);
        view.setPresenter(presenter);
        // The adapter is given null as its initial item list.
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        view.setupToolbar(view.getViewContext().getString(R.string.smart_notifications));
        ViewUtils.showKeyboard(view);
        return view;
    }

}
