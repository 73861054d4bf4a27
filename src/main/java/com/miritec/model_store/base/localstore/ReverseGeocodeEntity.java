/*
 * Reverse-geocoding result keyed by latitude and longitude, built as a placeholder with the
 * unknown-address label, from an Android Address, or from a Parcel. The Address constructor
 * derives a short address according to the locale, joins the first two address lines into a
 * display address and stamps the time in seconds. Parcel writing and reading follow the same field
 * order, and rgcState travels as its name.
 */
package com.miritec.model_store.base.localstore;

import android.content.Context;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.ResourceIds;
import com.miritec.utils360.StringUtils;

import java.util.Locale;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@ToString
public class ReverseGeocodeEntity extends Entity<GeocodeId> {
    /**
     * Lets Android rebuild instances from a Parcel through the parcel constructor.
     */
    public static final Parcelable.Creator<ReverseGeocodeEntity> CREATOR = new Parcelable.Creator<ReverseGeocodeEntity>() {
        @Override
        public ReverseGeocodeEntity createFromParcel(Parcel parcel) {
            return new ReverseGeocodeEntity(parcel);
        }

        @Override
        public ReverseGeocodeEntity[] newArray(int size) {
            return new ReverseGeocodeEntity[size];
        }
    };

    @Getter private final Double longitude;
    @Getter private final Double latitude;
    @Getter private final String address1;
    @Getter private final String address2;
    @Getter private final String shortAddress;
    /**
     * Unix seconds when built from an Address, -1 for placeholders, otherwise whatever the parcel
     * carried.
     */
    @Getter private final long timeStamp;
    /**
     * Computed once at construction, or read from a parcel; getAddress() returns it without
     * needing a Context.
     */
    private final String formattedAddress;
    @Getter private final String fullAddress;
    /**
     * Null only when a parcel carried an empty or unknown state name.
     */
    @Getter private RGCState rgcState;

    public enum RGCState {
        IN_PROGRESS,
        SUCCESS,
        FAILED
    }

    /**
     * Placeholder at coordinates 0,0 with empty address parts and SUCCESS state;
     * isAddressSpecified is false for it.
     */
    public ReverseGeocodeEntity(Context context) {
        super(new GeocodeId(0.0, 0.0));

        this.latitude = 0.0;
        this.longitude = 0.0;
        this.address1 = "";
        this.address2 = "";
        this.shortAddress = "";
        this.formattedAddress = context.getString(ResourceIds.Strings.unknown_address);
        this.fullAddress = "";
        this.timeStamp = -1L;
        this.rgcState = RGCState.SUCCESS;
    }

    /**
     * Placeholder with empty address parts at given coordinates and state, e.g. marking a location
     * as FAILED.
     */
    public ReverseGeocodeEntity(Context context,  double latitude, double longitude, RGCState rgcState) {
        super(new GeocodeId(latitude, longitude));

        this.latitude = latitude;
        this.longitude = longitude;
        this.address1 = "";
        this.address2 = "";
        this.shortAddress = "";
        this.formattedAddress = context.getString(ResourceIds.Strings.unknown_address);
        this.fullAddress = "";
        this.timeStamp = -1L;
        this.rgcState = rgcState;
    }

    public ReverseGeocodeEntity(Context context, Address address, @NonNull Locale currentLocale) {
        super(new GeocodeId(address.getLatitude(), address.getLongitude()));

        if (currentLocale == null) {
            throw new NullPointerException("currentLocale");
        }

        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        // Missing lines become empty strings, so address1 and address2 are never null here.
        this.address1 = address.getAddressLine(0) != null ? address.getAddressLine(0) : "";
        this.address2 = address.getAddressLine(1) != null ? address.getAddressLine(1) : "";
        // Priority: a third address line if present. For English locales it is then the
        // thoroughfare, then the first comma part of address1 unless that part is all digits, then
        // address1. Other locales use the thoroughfare, then address1. E.g. English with no third
        // line, no thoroughfare and address1 "12, Oak Road" gives parts[0] "12", which is all
        // digits, so shortAddress is "12, Oak Road".
        if (address.getAddressLine(2) != null) {
            this.shortAddress = address.getAddressLine(2);
        } else if (currentLocale != null && Locale.ENGLISH.getLanguage().equals(currentLocale.getLanguage())) {
            // Prefer the street name, else the first part of address1 unless it is only digits
            String[] parts = this.address1.split(",");
            if (!StringUtils.isEmpty(address.getThoroughfare())) {
                this.shortAddress = address.getThoroughfare();
            } else if(parts.length > 0 && !parts[0].matches("[0-9]+")) {
                this.shortAddress = parts[0];
            } else {
                this.shortAddress = this.address1;
            }
        } else if (!StringUtils.isEmpty(address.getThoroughfare())) {
            this.shortAddress = address.getThoroughfare();
        } else {
            this.shortAddress = this.address1;
        }
        // Seconds, not milliseconds, since the epoch.
        this.timeStamp = System.currentTimeMillis() / 1000;
        // Must follow the assignments of address1, address2 and shortAddress, because getAddress
        // and isAddressSpecified read them.
        formattedAddress = getAddress(context);
        fullAddress = AndroidUtils.formatAddress(address);
        this.rgcState = RGCState.SUCCESS;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them after the superclass part; a
     * change to one must be mirrored in the other.
     */
    public ReverseGeocodeEntity(Parcel parcel) {
        super(parcel);

        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.address1 = parcel.readString();
        this.address2 = parcel.readString();
        this.shortAddress = parcel.readString();
        this.formattedAddress = parcel.readString();
        this.fullAddress = parcel.readString();
        this.timeStamp = parcel.readLong();
        // writeToParcel writes an empty string for a null state; that string, or any unknown name,
        // makes valueOf throw IllegalArgumentException, which maps back to null.
        try {
            this.rgcState = RGCState.valueOf(parcel.readString());
        } catch (IllegalArgumentException e) {
            this.rgcState = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.address1);
        parcel.writeString(this.address2);
        parcel.writeString(this.shortAddress);
        parcel.writeString(this.formattedAddress);
        parcel.writeString(this.fullAddress);
        parcel.writeLong(this.timeStamp);
        parcel.writeString(rgcState == null ? "" : rgcState.name());
    }

    public String getAddress() {
        return formattedAddress;
    }

    public String getAddress(Context context) {
        return getAddress(context, ", ");
    }

    /**
     * Returns the unknown-address string when all three parts are blank. Otherwise it returns
     * address1, joined to address2 by the separator when address2 is non-empty, e.g. "1 Main St"
     * and "Springfield" with ", " give "1 Main St, Springfield".
     */
    public String getAddress(Context context, String separator) {
        if (! isAddressSpecified()) {
            return context.getString(ResourceIds.Strings.unknown_address);
        }

        String address = this.address1;

        if (!StringUtils.isEmpty(this.address2)) {
            address = this.address1 + separator + this.address2;
        }

        return address;
    }

    /**
     * True when at least one of address1, address2 or shortAddress is non-blank.
     */
    public boolean isAddressSpecified() {
        return !(MiscUtils.isBlank(address1) && MiscUtils.isBlank(address2) && MiscUtils.isBlank(shortAddress));
    }

    /**
     * Falls back to the unknown-address string when shortAddress is blank.
     */
    public String getShortAddress(Context context) {
        return MiscUtils.isBlank(shortAddress) ? context.getString(ResourceIds.Strings.unknown_address) : shortAddress;
    }
}
