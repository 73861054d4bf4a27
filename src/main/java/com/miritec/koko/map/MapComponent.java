/*
 * Injects an options map presenter and a view-side map presenter through the map subcomponent of
 * the given app component, then exposes the first and builds map view layouts bound to the second.
 */
package com.miritec.koko.map;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;

public class MapComponent {
    OptionsMapPresenter<MapPresenter> mapPresenter;
    MapPresenter2<MapView2> presenter;

    public MapComponent(AppComponent component) {
        component.getRootSubcomponent().getMapSubcomponent().injectMapView(this);
    }

    public OptionsMapPresenter<MapPresenter> getMapPresenter() {
        return mapPresenter;
    }

    public MvpView createMapView(Context context) {
        return new MapViewLayout(context, presenter, R.layout.view_map);
    }
}
