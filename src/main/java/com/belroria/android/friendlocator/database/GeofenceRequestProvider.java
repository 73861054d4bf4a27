package com.belroria.android.friendlocator.database;

/**
 * Declares no members; all behavior is inherited from com.miritec.android.places.geofences.provider.GeofenceRequestProvider unchanged.
 */
public class GeofenceRequestProvider extends com.miritec.android.places.geofences.provider.GeofenceRequestProvider
{

}
