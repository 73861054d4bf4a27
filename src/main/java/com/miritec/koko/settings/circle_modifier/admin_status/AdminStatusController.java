/*
 * Conductor controller that hosts the admin status list. On first creation it builds an
 * AdminStatusBuilder from the application to get a router. It then inflates AdminStatusView, binds
 * the router as the view's presenter, attaches an empty FlexibleAdapter and titles the toolbar
 * according to the mode.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class AdminStatusController extends KokoBaseController {

    private AdminStatusRouter router;

    private boolean changeMode;

    /**
     * Only affects the toolbar title, so it must be called before onCreateView runs.
     */
    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The cast requires the Application to implement AppComponent, as AdminStatusInteractor
        // also requires.
        AppComponent parent = (AppComponent) activity.getApplication();
        router = new AdminStatusBuilder(parent).getRouter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        BaseActivity activity = (BaseActivity) container.getContext();
        // router is assigned in initialize, so that must have happened before setPresenter below
        // uses it.
        initializeOnce(activity);

        AdminStatusView view = (AdminStatusView) inflater.inflate(R.layout.setting_admin_status, container, false);

        view.setPresenter(router);
        // The adapter starts without items; rows arrive later through the list machinery.
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        // true selects the change title and false the view-only title.
        if (changeMode){
            view.setupToolbar(activity.getString(R.string.change_admin_status));
        }else {
            view.setupToolbar(activity.getString(R.string.view_admin_status));
        }
        ViewUtils.showKeyboard(view);
        return view;
    }

}
