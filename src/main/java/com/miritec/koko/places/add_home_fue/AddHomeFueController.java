/*
 * Conductor controller for the add-home screen. When its view is created it makes sure an
 * AddHomeFueComponent has been built, keeps that component's view presenter for the inflated view,
 * and hands the caller's place stream to the map presenter. It releases the add-home subcomponent
 * when destroyed. setPlaceSubject must be called before the view is created, because initialize
 * reads that field.
 */
package com.miritec.koko.places.add_home_fue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.subjects.PublishSubject;

public class AddHomeFueController extends KokoBaseController {

    private AddHomeFuePresenter2<AddHomeFueView2> presenter;
    private PublishSubject<PlaceEntity> placeSubject;

    public void setPlaceSubject(PublishSubject<PlaceEntity> placeSubject) {
        this.placeSubject = placeSubject;
    }

    public AddHomeFueController() {

    }

    public AddHomeFueController(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent parentComponent = (AppComponent) activity.getApplication();
        // The component is built with a null place id, so no specific place is handed to the
        // subcomponent.
        AddHomeFueComponent component = new AddHomeFueComponent(parentComponent, null);
        presenter = component.getPresenter();
        component.getMapPresenter().setPlaceSubject(placeSubject);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());
        // The presenter is set before the view can attach to a window, since AddHomeFueView calls
        // it in onAttachedToWindow.
        AddHomeFueView view = (AddHomeFueView) inflater.inflate(R2.layout.add_home_fue_view, container, false);
        view.setPresenter(presenter);
        onViewCreated(view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Only a child with the locate_on_map_view id is acted on; if the layout has none, nothing
        // happens.
        AddHomeFueView addHomeFueView = view.findViewById(R2.id.locate_on_map_view);
        if (addHomeFueView != null) {
            addHomeFueView.locateOnMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releaseAddHomeFue();
    }

}
