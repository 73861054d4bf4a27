/*
 * Controller that shows the circle settings list. Its presenter comes from a
 * CircleModifierDelegate built from the activity's application. The toolbar title formats
 * x_circle_settings with the name passed through setCircleName.
 */
package com.miritec.koko.settings.circle_modifier;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

/**
 * Screen listing the settings options of one circle, titled with the circle's name.
 */
public class CircleModifierScreen extends KokoBaseController {
    /**
     * Must be set before the view is created, because onCreateView formats it into the toolbar
     * title.
     */
    private String circleName;
    private CircleModifierPresenter presenter;

    public void setCircleName(String s) {
        circleName = s;
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The view group's context is cast to BaseActivity, so this view must be created inside
        // one.
        initializeOnce((BaseActivity) viewGroup.getContext());
        BaseListView listView = (BaseListView) layoutInflater.inflate(R.layout.base_list_view, viewGroup, false);
        // The presenter is attached before the adapter and the list view are installed.
        listView.setPresenter(presenter);
        // The adapter starts with a null item list.
        listView.setAdapter(new eu.davidea.flexibleadapter.FlexibleAdapter<>(null));
        setListView(listView);
        listView.setupToolbar(String.format(listView.getViewContext().getString(R.string.x_circle_settings), circleName));
        ViewUtils.showKeyboard(listView);

        return listView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        // Constructing the delegate injects both a router and a presenter, but the screen keeps
        // only the presenter.
        CircleModifierDelegate modifierDelegate = new CircleModifierDelegate(appComponent);
        this.presenter = modifierDelegate.getPresenter();
    }
}
