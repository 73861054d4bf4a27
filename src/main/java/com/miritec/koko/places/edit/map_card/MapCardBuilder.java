/*
 * Builds the map card: the constructor asks the app's root subcomponent for a builder component
 * keyed by circle id and layout, which fills the router, map delegate and presenter fields, and
 * createView makes a MapCardView that talks to that same injected delegate.
 */
package com.miritec.koko.places.edit.map_card;

import android.content.Context;

import com.miritec.koko.R2;
import com.miritec.koko.di.AppComponent;

public class MapCardBuilder {
    MapCardRouter mapRouter;

    MapCardMapDelegate<MapCardViewContract> mapDelegate;

    MapCardPresenter<MapCardRouter> presenter;

    public MapCardPresenter<MapCardRouter> getPresenter() {
        return presenter;
    }

    public MapCardBuilder(AppComponent appComponent, String circleId, int layout) {
        appComponent.getRootSubcomponent().getMapCardBuilderComponent(circleId, layout).inject(this);
    }

    public MapCardViewContract createView(Context context) {
        return new MapCardView(context, mapDelegate, R2.layout.map_card_view);
    }
}
