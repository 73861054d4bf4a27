/*
 * Wraps KokoNetworkInterface, obtained through getApiInterface(), in methods that fill in fixed
 * values and convert argument types before forwarding each call.
 */
package com.miritec.koko.api;

import com.miritec.android.core.network.BaseNetworkApi;
import com.miritec.model_store.base.localstore.PlacesEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

public class KokoNetworkApi extends BaseNetworkApi<KokoNetworkInterface>
{
	public KokoNetworkApi(KokoNetworkInterface kokoNetworkInterface)
	{
		super(kokoNetworkInterface);
	}

	public Completable requestMemberLocation(String circleId,
	  String memberId)
	{
		// A member location request is a generic member request with the form field type set to
		// "location".
		return getApiInterface().postMemberRequest(circleId, memberId, "location");
	}

	public Completable startSmartRealTime(String circleId)
	{
		return getApiInterface().postStartSmartRealTime(circleId);
	}

	public Single<PlacesEntity> getNearbyPlaces(String circleId, double latitude, double longitude, String wifiScan)
	{
		// Coordinates go into path segments as strings, so a latitude of 37.5 becomes "37.5".
		return getApiInterface().getNearbyPlaces(circleId,
			Double.toString(latitude),
			Double.toString(longitude),
			wifiScan);
	}
}
