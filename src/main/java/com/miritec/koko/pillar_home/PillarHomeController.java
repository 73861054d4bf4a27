/*
 * Conductor controller that shows the home pillar list: it inflates the pillar home layout, hands
 * it the scroller presenter obtained through a PillarHomeInjector, and gives it a flexible
 * adapter.
 */
package com.miritec.koko.pillar_home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class PillarHomeController extends KokoBaseController {
    PillarHomeScroller presenter;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // initializeOnce must run before setPresenter, because initialize is what assigns
        // presenter; the container's context is cast to BaseActivity, so it has to be one.
        initializeOnce((BaseActivity) viewGroup.getContext());
        PillarHomeView pillarHomeView = (PillarHomeView) layoutInflater.inflate(R.layout.pillar_home_view, viewGroup, false);
        pillarHomeView.setPresenter(this.presenter);
        // The adapter starts with a null item list.
        pillarHomeView.setAdapter(new eu.davidea.flexibleadapter.FlexibleAdapter<>(null));
        setListView(pillarHomeView);
        return pillarHomeView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // Constructing the injector runs the pillar home component's injection, so the scroller
        // read here is the one the DI graph supplies; the application must implement AppComponent
        // or this cast fails.
        this.presenter = new PillarHomeInjector((AppComponent) baseActivity.getApplication()).getPresenter();
    }
}
