/*
 * Wraps Life360Api for the driver behavior watch list: getWatchList forwards the device id and
 * returns the API's Single unchanged, with no caching, scheduling or error handling added.
 */
package com.miritec.koko.utilities;

import com.miritec.model_store.base.localstore.DriverBehaviorResponse;
import com.miritec.model_store.base.remotestore.Life360Api;

import io.reactivex.Single;

/**
 * Repository that fetches the driver behavior watch list.
 */
public class DriverBehaviorRepository {

    private Life360Api api;

    public DriverBehaviorRepository(Life360Api api) {
        this.api = api;
    }


    public Single<DriverBehaviorResponse.WatchList> getWatchList(String deviceId) {
        return api.getDriverBehaviorWatchList(deviceId);
    }
}
