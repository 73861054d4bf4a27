/*
 * Holds the queue of section presenters for the location-sharing list and exposes it through
 * getPresenters. The app component goes to the base class with null as the second argument.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class LocationSharingListInteractor extends ListItemPresenter<LocationSharingListPresenter> {

    private Queue<LocationSharingListPresenter> presenters;

    public Queue<LocationSharingListPresenter> getPresenters() {
        return presenters;
    }

    public LocationSharingListInteractor(AppComponent appComponent, Queue<LocationSharingListPresenter> presenters) {
        super(appComponent, null);
        this.presenters = presenters;
    }
}
