/*
 * The Parcelable creator for ServiceRequest. createFromParcel delegates to its parcel constructor,
 * and newArray returns an array of nulls of the requested size.
 */
package com.miritec.android.services.requestservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a {@link ServiceRequest} from its parcel.
 */
class ServiceRequestCreator implements Parcelable.Creator<ServiceRequest> {

    @Override
    public ServiceRequest createFromParcel(Parcel source) {
        return new ServiceRequest(source);
    }

    @Override
    public ServiceRequest[] newArray(int size) {
        return new ServiceRequest[size];
    }
}
