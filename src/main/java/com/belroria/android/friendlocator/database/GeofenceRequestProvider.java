package com.belroria.android.friendlocator.database;

import com.miritec.android.providers.BaseGeofenceProvider;

/**
 * Declares no members; all behavior is inherited from BaseGeofenceProvider unchanged.
 */
public class GeofenceRequestProvider extends BaseGeofenceProvider
{

}
