/*
 * Holds one family member's check-in data (optional Location, time, name, two address lines, user
 * id, two flags and phone) and converts it to and from Gson JSON trees and Android Parcels.
 * fromJson reads flat snake_case keys and returns a member only when both "id" and "name" are
 * present. toJsonObject writes the same keys back, placing latitude, longitude and accuracy at the
 * top level only when a location exists. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, with a leading flag byte showing whether Location data follows.
 */
package com.miritec.android.watch;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BProjectFamilyMember implements Parcelable {
    
    /**
     * May be null. fromJson leaves it null unless "lat", "lng" and "location_accuracy" are all
     * present and both coordinates are non-null.
     */
    private Location mLocation;
    /**
     * Stays 0 when the JSON has no non-null "checkin_time".
     */
    private long mCheckinTime;
    private String mName;
    private String mAddress1;
    private String mAddress2;
    private String mUserId;
    private boolean mIsActiveUser;
    private boolean mIsAddressSpecified;
    private String mPhoneNumber;

    // Parcelable guts
    public static final Parcelable.Creator<BProjectFamilyMember> CREATOR = new Parcelable.Creator<BProjectFamilyMember>() {
        public BProjectFamilyMember createFromParcel(Parcel parcel) {
            return new BProjectFamilyMember(parcel);
        }
        @Override public BProjectFamilyMember[] newArray(int size) {
            return new BProjectFamilyMember[size];
        }
    };
    /**
     * Mirrors writeToParcel field for field. The first byte decides whether a Location is read
     * next, so dropping that byte from either side misaligns every later read.
     */
    public BProjectFamilyMember(Parcel parcel) {
        // Read in the same order as writeToParcel
        mLocation = parcel.readByte() == 1 ? Location.CREATOR.createFromParcel(parcel) : null; // If it's not 1 it is 0, which means the location doesn't have a value      
        mCheckinTime = parcel.readLong();
        mName = parcel.readString();
        mAddress1 = parcel.readString();
        mAddress2 = parcel.readString();
        mUserId = parcel.readString();
        // Booleans are bytes: 1 reads back as true and any other value as false.
        mIsActiveUser = parcel.readByte() == 1;
        mIsAddressSpecified = parcel.readByte() == 1;
        mPhoneNumber = parcel.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A leading byte flags whether a location follows
        if (mLocation != null) {
            parcel.writeByte((byte) 1);
            // Location writes its own fields directly, with no length prefix. Location.CREATOR in
            // the Parcel constructor must therefore consume exactly what this writes.
            mLocation.writeToParcel(parcel, 0);
        }
        else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeLong(mCheckinTime);
        parcel.writeString(mName);
        parcel.writeString(mAddress1);
        parcel.writeString(mAddress2);
        parcel.writeString(mUserId);
        parcel.writeByte((byte) (mIsActiveUser ? 1 : 0));
        parcel.writeByte((byte) (mIsAddressSpecified ? 1 : 0));
        parcel.writeString(mPhoneNumber);
    }
    
    /**
     * Stores every argument as given, with no null checks. fromJson passes the JSON "id" in the
     * userId position.
     */
    public BProjectFamilyMember(Location location, long checkinTime, String name, String address1, String address2,
            String userId, boolean isActiveUser, boolean isAddressSpecified, String phoneNumber) {
        super();
        this.mLocation = location;
        this.mCheckinTime = checkinTime;
        this.mName = name;
        this.mAddress1 = address1;
        this.mAddress2 = address2;
        this.mUserId = userId;
        this.mIsActiveUser = isActiveUser;
        this.mIsAddressSpecified = isAddressSpecified;
        this.mPhoneNumber = phoneNumber;
    }
    
    /**
     * Leaves mLocation out of the hash. This is still consistent with equals: members equal in all
     * fields also match on this subset, and members that differ only by location share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAddress1 == null) ? 0 : mAddress1.hashCode());
        result = prime * result + ((mAddress2 == null) ? 0 : mAddress2.hashCode());
        // Folds the 64-bit time into an int by XOR-ing its high half onto its low half, as
        // Long.hashCode does.
        result = prime * result + (int) (mCheckinTime ^ (mCheckinTime >>> 32));
        result = prime * result + (mIsActiveUser ? 1231 : 1237);
        result = prime * result + (mIsAddressSpecified ? 1231 : 1237);
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mPhoneNumber == null) ? 0 : mPhoneNumber.hashCode());
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        
        return result;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        BProjectFamilyMember other = (BProjectFamilyMember) object;
        if (mAddress1 == null) {
            if (other.mAddress1 != null)
                return false;
        } else if (!mAddress1.equals(other.mAddress1)) {
            return false;
        }
        if (mAddress2 == null) {
            if (other.mAddress2 != null)
                return false;
        } else if (!mAddress2.equals(other.mAddress2)) {
            return false;
        }
        if (mCheckinTime != other.mCheckinTime)
            return false;
        if (mIsActiveUser != other.mIsActiveUser)
            return false;
        if (mIsAddressSpecified != other.mIsAddressSpecified)
            return false;
        // Location is compared through Location.equals, so two Location objects holding the same
        // coordinates are equal only if that method treats them so.
        if (mLocation == null) {
            if (other.mLocation != null)
                return false;
        } else if (!mLocation.equals(other.mLocation)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mPhoneNumber == null) {
            if (other.mPhoneNumber != null)
                return false;
        } else if (!mPhoneNumber.equals(other.mPhoneNumber)) {
            return false;
        }
        if (mUserId == null) {
            if (other.mUserId != null)
                return false;
        } else if (!mUserId.equals(other.mUserId)) {
            return false;
        }

        return true;
    }
    
    @Override
    public String toString() {
        return "BProjectFamilyMember [location=" + mLocation + ", checkinTime=" + mCheckinTime + ", name=" + mName + 
                ", address1=" + mAddress1 + ", address2=" + mAddress2 + ", userId=" + mUserId +
                ", isActiveUser=" + mIsActiveUser + ", isAddressSpecified=" + mIsAddressSpecified + ", phoneNumber=" + mPhoneNumber + "]";
    }

    /**
     * A null array gives null. JsonNull entries and objects rejected by fromJson are skipped, so
     * {"id":"7"} with no name contributes nothing.
     */
    public static List<BProjectFamilyMember> fromJsonArray(JsonArray jsonFamilyMembers) {

        if (jsonFamilyMembers != null) {
            List<BProjectFamilyMember> familyMembers = new ArrayList<BProjectFamilyMember>();

            for (JsonElement element : jsonFamilyMembers) {
                if (!element.isJsonNull()) {
                    // A non-object element, such as a bare number, makes getAsJsonObject throw and
                    // ends the whole array parse.
                    JsonObject jsonFamilyMember = element.getAsJsonObject();
                    BProjectFamilyMember parsedFamilyMember = BProjectFamilyMember.fromJson(jsonFamilyMember);
                    
                    if (parsedFamilyMember != null) {
                        familyMembers.add(parsedFamilyMember);
                    }
                }
            }
            
            return familyMembers;
        }
        else {
            return null;
        }
    }

    /**
     * Returns null for a null argument or when "id" or "name" is missing or null. Every other
     * field falls back to null, 0 or false. For example, {"id":"7","name":"Ana"} yields a member
     * with no location and check-in time 0.
     */
    public static BProjectFamilyMember fromJson(JsonObject jsonObject) {
        if (jsonObject != null) {
            
            // id
            String id = null;
            if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
                 id = jsonObject.get("id").getAsString();
            }
            
            // location
            Location location = null;
            // All three keys must be present before any location is considered. If
            // "location_accuracy" is absent, no location is built even when both coordinates are
            // given.
            if (jsonObject.has("lat") && jsonObject.has("lng") && jsonObject.has("location_accuracy")) {
                
                double latitude = Double.NaN;
                if (!jsonObject.get("lat").isJsonNull()) {
                    latitude = jsonObject.get("lat").getAsDouble();
                } // else no lat so leave NaN
                double longitude = Double.NaN;
                if (!jsonObject.get("lng").isJsonNull()) {
                    longitude = jsonObject.get("lng").getAsDouble();
                }
                // A null accuracy leaves 0, while a null coordinate stays NaN and so blocks the
                // location.
                float accuracy = 0;
                if (!jsonObject.get("location_accuracy").isJsonNull()) {
                    accuracy = jsonObject.get("location_accuracy").getAsFloat();
                }

                // Only build a location when both coordinates have a value
                boolean hasValidLatLng = (!Double.isNaN(latitude) & !Double.isNaN(longitude));
                // For example, {"lat":1.5,"lng":null,"location_accuracy":10} leaves longitude NaN,
                // so no location is built.
                if (hasValidLatLng) {
                    // Every parsed location gets this provider string. Only latitude, longitude
                    // and accuracy are set; the other Location fields keep their initial values.
                    location = new Location("parser"); // set the provider
                    
                    // set lat
                    location.setLatitude(latitude);
                    
                    // set lng
                    location.setLongitude(longitude);
                    
                    // set accuracy
                    location.setAccuracy(accuracy);
                }
                else {
                    location = null;
                }
            }
            
            // checkin_time
            long checkinTime = 0; // default
            if (jsonObject.has("checkin_time") && !jsonObject.get("checkin_time").isJsonNull()) {
                checkinTime = jsonObject.get("checkin_time").getAsLong();
            }
            
            // name
            String name = null;
            if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                name = jsonObject.get("name").getAsString();
            }
            
            // address 1
            String address1 = null;  
            if (jsonObject.has("address_1") && !jsonObject.get("address_1").isJsonNull()) {
                address1 = jsonObject.get("address_1").getAsString();
            }
            // address 2
            String address2 = null;
            if (jsonObject.has("address_2") && !jsonObject.get("address_2").isJsonNull()) {
                address2 = jsonObject.get("address_2").getAsString();
            }
            
            // is active user
            boolean isActiveUser = false; // default is_active user is false
            if (jsonObject.has("is_active_user") && !jsonObject.get("is_active_user").isJsonNull()) {
                isActiveUser = jsonObject.get("is_active_user").getAsBoolean();
            }

            // is address specified
            boolean isAddressSpecified = false;
            if (jsonObject.has("is_address_specified") && !jsonObject.get("is_address_specified").isJsonNull()) {
                isAddressSpecified = jsonObject.get("is_address_specified").getAsBoolean();
            }
            
            // phone (null, no value, or empty string means no string)
            String phoneNumber = null;
            if (jsonObject.has("phone") && !jsonObject.get("phone").isJsonNull()) {
                // Trimming means a phone of "   " becomes empty and is then stored as null, while
                // " 555 " is stored as "555".
                phoneNumber = jsonObject.get("phone").getAsString().trim();
                if (!(phoneNumber.length() > 0)) {                    
                    phoneNumber = null;
                }
            }
            
            // Are the essential components for a valid object here
            if ((id != null) && (name != null)) {
                // Arguments are positional. id goes into the sixth slot (userId), after both
                // address lines.
                return new BProjectFamilyMember(location, checkinTime, name, address1, address2, id, isActiveUser, isAddressSpecified, phoneNumber);
            }
            // Was not a valid object
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * A null member gives null. Null String fields are added as JSON null, which fromJson treats
     * as absent, so nulls survive a round trip.
     */
    public static JsonObject toJsonObject(BProjectFamilyMember element) {
        if(element != null) {
            JsonObject json = new JsonObject();
            
            json.addProperty("id", element.mUserId);
            json.addProperty("name", element.mName);
            json.addProperty("address_1", element.mAddress1);
            json.addProperty("address_2", element.mAddress2);
            json.addProperty("checkin_time", element.mCheckinTime);
            json.addProperty("is_active_user", element.mIsActiveUser);
            json.addProperty("is_address_specified", element.mIsAddressSpecified);
            json.addProperty("phone", element.mPhoneNumber);

            // add location's to top level of the map
            if (element.mLocation != null) {
                // The location keys are written only when mLocation is set. fromJson sees all
                // three keys only then and rebuilds a Location under the "parser" provider,
                // carrying only these three values.
                json.addProperty("location_accuracy", element.mLocation.getAccuracy());
                json.addProperty("lat", element.mLocation.getLatitude());
                json.addProperty("lng", element.mLocation.getLongitude());
            }
            
            return json;
        }
        else {
            return null;
        }
    }
    
}
