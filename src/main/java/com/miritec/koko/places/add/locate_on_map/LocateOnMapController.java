/*
 * Hosts the locate-on-map screen. On view creation it gets the presenter from a new builder,
 * inflates the map view and hands it that presenter. On view teardown it releases the map, and on
 * destroy it releases the feature's component from the root subcomponent.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class LocateOnMapController extends KokoBaseController {

    private LocateOnMapPresenter<LocateOnMapUi> presenter;

    public LocateOnMapController() {
    }

    public LocateOnMapController(Bundle args) {
        super(args);
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        // Only the presenter is kept, and the builder is dropped after this line.
        presenter = new LocateOnMapBuilder(appComponent).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The presenter must be set before the view receives it below, because the view attaches
        // itself to that presenter when it reaches the window.
        initializeOnce((BaseActivity) container.getContext());
        LocateOnMapView view = (LocateOnMapView) inflater.inflate(R2.layout.locate_on_map_view,
                container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // The lookup also matches the root view itself when it carries this id; on a null result
        // the map is not released.
        LocateOnMapView locateOnMapView = view.findViewById(R2.id.locate_on_map_view);
        if (locateOnMapView != null) {
            locateOnMapView.releaseMap();
        }
    }

    @Override
    protected void onDestroy() {
        // getActivity() is dereferenced without a check, so it must be non-null whenever this
        // runs.
        super.onDestroy();
        ((AppComponent) getActivity().getApplication())
                .getRootSubcomponent().releaseLocateOnMapComponent();
    }

}
