/*
 * Binds a NearbyPlacesPresenter to the app component through ListItemPresenter, adding no
 * behaviour of its own.
 */
package com.miritec.koko.places.add.nearby;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class NearbyPlacesView extends ListItemPresenter<NearbyPlacesPresenter> {

    public NearbyPlacesView(AppComponent appComponent, NearbyPlacesPresenter presenter) {
        super(appComponent, presenter);
    }
}
