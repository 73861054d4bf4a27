/*
 * Carries one circle setting change as a key, a value and a kind, and moves it between Android
 * components through a Parcel. The parcel constructor reads the three fields back in the order
 * writeToParcel writes them. The kind is sent as its enum constant name and looked up again with
 * valueOf.
 */
package com.miritec.model_store.circle_setting_store;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleSettingEventEntity implements Parcelable
{
    private String          key;
    private String          value;
    private SettingType type;


    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public SettingType getType()
    {
        return type;
    }

    /**
     * Takes the fields as given with no checks, but type must be non-null before the object is
     * parcelled, because writeToParcel calls type.name().
     */
    public CircleSettingEventEntity(String key, String value, SettingType type)
    {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    /**
     * Builds the object from a parcel
     */
    public CircleSettingEventEntity(Parcel in)
    {
        // The read order must match writeToParcel: key, then value, then the type name. If the
        // name is not a constant of SettingType, valueOf throws IllegalArgumentException.
        this.key = in.readString();
        this.value = in.readString();
        this.type = SettingType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.type.name());
    }

    @Override
    public int describeContents()
    {
        // Zero means no special contents such as file descriptors.
        return 0;
    }

    /**
     * Creator to create the object from parcel
     */
    public static final Creator<CircleSettingEventEntity> CREATOR = new Creator<CircleSettingEventEntity>()
    {
        @Override
        public CircleSettingEventEntity createFromParcel(Parcel in)
        {
            return new CircleSettingEventEntity(in);
        }

        @Override
        public CircleSettingEventEntity[] newArray(int size)
        {
            return new CircleSettingEventEntity[size];
        }
    };

    /**
     * Constants travel by name, so renaming one makes valueOf fail on any parcel that still
     * carries the old name.
     */
    public enum SettingType
    {
        BATTERY_ALERT, COMPLETED_DRIVE_ALERT, LOCATION_SHARING_SETTING, CIRCLE_CHANGED, CIRCLE_SETTINGS_SELECTED
    }
}
