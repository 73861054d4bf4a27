/*
 * Offers a ready-made panic-status call built on SafetyApi, keeping its own reference beside the
 * base class's.
 */
package com.miritec.safety.api;

import com.miritec.android.core.network.BaseNetworkApi;

import io.reactivex.Completable;

public class SafetyNetworkApi extends BaseNetworkApi<SafetyApi> {

    private final SafetyApi safetyApi;

    public SafetyNetworkApi(SafetyApi safetyApi) {
        super(safetyApi);
        this.safetyApi = safetyApi;
    }

    /**
     * Nothing is sent until the returned Completable is subscribed.
     */
    public Completable sendPanicStatus(String circleId) {
        return safetyApi.sendStatus(circleId, "panic");
    }

}
