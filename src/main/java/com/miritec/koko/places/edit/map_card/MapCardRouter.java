/*
 * Router for the map card over the given delegate and presenter; the Application passed in must
 * also implement AppComponent, or the casts throw ClassCastException.
 */
package com.miritec.koko.places.edit.map_card;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;

public class MapCardRouter extends MapRouter<MapCardPresenter> {
    private final AppComponent component;
    private final MapCardMapDelegate<MapCardViewContract> mapDelegate;

    public MapCardRouter(Application application, MapCardMapDelegate<MapCardViewContract> mapDelegate, MapCardPresenter<MapCardRouter> presenter) {
        super(((AppComponent) application),mapDelegate, presenter);
        this.component = (AppComponent) application;
        this.mapDelegate = mapDelegate;
    }
}
