/*
 * Hosts the delete-members screen. On first view creation it builds a DCMInjector to get the view
 * presenter, then inflates DCMView, attaches that presenter and an adapter with no items,
 * registers the view as the list and requests the keyboard.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class DCMController extends KokoBaseController {

    private DCMViewPresenter viewPresenter;

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        viewPresenter = new DCMInjector(appComponent).getViewPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context is cast to BaseActivity, so this view must be created inside
        // one; the presenter is obtained here, before setPresenter uses it below.
        initializeOnce((BaseActivity) container.getContext());
        final DCMView dcmView = (DCMView) inflater.inflate(R.layout.setting_delete_circle_members, container, false);
        dcmView.setPresenter(viewPresenter);
        dcmView.setAdapter(new FlexibleAdapter<>(null));
        setListView(dcmView);
        ViewUtils.showKeyboard(dcmView);
        return dcmView;
    }
}
