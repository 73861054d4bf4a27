/*
 * Router for the location sharing screen; it adds nothing to BaseListPresenter2.
 */
package com.miritec.koko.settings.location_sharing;

import com.miritec.koko.base_list.BaseListPresenter2;

public class LocationSharingRouter extends BaseListPresenter2 {
    public LocationSharingRouter() {
    }
}
