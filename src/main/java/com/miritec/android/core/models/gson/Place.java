package com.miritec.android.core.models.gson;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.android.friendlocator.R;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.AppUtils;

/**
 * Data class representing member's place entry
 *
 */
@Deprecated
public class Place extends AbstractLocation implements Parcelable {
    public static final float MARKER_ANCHOR_X = 0.5f;
    public static final float MARKER_ANCHOR_Y = 0.89f;

    /**
     * Only HOME, WORK and SCHOOL have holders. getHolders returns a shallow clone: callers can
     * reorder the array freely, but the Holder objects are shared and mutable.
     */
    private static final Holder[] HOLDERS = {
            new Holder(Type.HOME, R.string.add_home_home_name),
            new Holder(Type.WORK, R.string.place_work),
            new Holder(Type.SCHOOL, R.string.place_school) };

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public String  id             = "";
    public float   radius         = 0.f;
    public String  ownerId        = "";
    public Type    type           = null;

    public Place() { }

    /**
     * Copies the place fields after super(other); name is assigned again here.
     */
    public Place(Place other) {
        super(other);
        this.id = other.id;
        this.ownerId = other.ownerId;
        this.name = other.name;
        this.radius = other.radius;
        this.type = other.type;
    }

    /**
     * Constructs initialized An instance of place
     *
     * @param id id of place
     * @param name name of place
     * @param location location of place
     * @param radius radius of place
     * @param ownerId id of owner
     */
    public Place(String id, String name, MapLocation location, float radius,
                 String ownerId) {
        super(location);
        this.id = id;
        this.name = name;
        this.radius = radius;
        this.ownerId = ownerId;
    }

    /**
     * Constructs initialized An instance of place
     *
     * @param id id of place
     * @param name name of place
     * @param location location of place
     * @param radius radius of place
     * @param ownerId id of owner
     * @param type type of place
     */
    public Place(String id, String name, MapLocation location, float radius,
            String ownerId, Type type) {
        this(id, name, location, radius, ownerId);
        this.type = type;
    }

    /**
     * Read order must match writeToParcel: superclass data, then id, radius, ownerId, type id. A
     * stored 0 comes back as a null type because no Type has id 0.
     */
    public Place(Parcel in) {
        super(in);
        this.id = in.readString();
        this.radius = in.readFloat();
        this.ownerId = in.readString();
        this.type = Type.fromId(in.readInt());
    }

    public String getPid() {
        return id;
    }

    public void setPid(String id) { this.id = id; }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getOwnerUserId() {
        return ownerId;
    }

    /**
     * Ids are written to parcels and to the place_type database column, so renumbering changes how
     * stored values are read back.
     */
    public enum Type {
        OTHER(1), HOME(2), WORK(3), SCHOOL(4), SHOP(5), PARK(6), PLAY(7), FOOD(8);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Linear scan; returns null for an unknown id, including the 0 written for a null type.
         */
        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) return type;
            }
            return null;
        }
    }

    public static Holder[] getHolders() {
        return HOLDERS != null ? HOLDERS.clone() : null;
    }

    /**
     * Helper-class for providing information about place type
     */
    public static class Holder {
        public Type type;
        public int nameResource;

        public Holder(Type type, int nameResource) {
            this.type = type;
            this.nameResource = nameResource;
        }
    }

    /**
     * Gets place type by keywords
     *
     * @param resources resources
     * @param name place name
     * @return suitable place type (default - OTHER)
     */
    public static Type getType(Resources resources, String name) {
        // Lower-cases with the default locale, so the word lists must be lower case. A null name
        // throws NullPointerException.
        name = name.toLowerCase();

        // Categories are tested in a fixed order and the first match wins: a name containing both
        // a home word and a school word is HOME. Matching is by substring, so a word also matches
        // inside a longer word. FOOD is never chosen here.
        String[] sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_home_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.HOME;
        }

        sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_school_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.SCHOOL;
        }

        sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_work_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.WORK;
        }

        sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_play_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.PLAY;
        }

        sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_park_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.PARK;
        }

        sVals = resources.getStringArray(com.miritec.inapppurchase.R.array.places_shop_words);
        for (String sVal : sVals) {
            if (name.contains(sVal)) return Type.SHOP;
        }

        // Default place type
        return Type.OTHER;
    }

    /**
     * A null placeType throws NullPointerException from the switch; FOOD and OTHER get the default
     * icon.
     */
    public static int getPlaceIcon(Type placeType) {
        int iconId;
        switch (placeType) {
            case HOME:
                iconId = R.drawable.ic_place_home;
                break;
            case SCHOOL:
                iconId = R.drawable.ic_place_school;
                break;
            case WORK:
                iconId = R.drawable.ic_place_work;
                break;
            case SHOP:
                iconId = R.drawable.ic_place_shop;
                break;
            case PLAY:
                iconId = R.drawable.ic_place_play;
                break;
            case PARK:
                iconId = R.drawable.ic_place_park;
                break;
            default:
                iconId = R.drawable.ic_place_other;
        }
        return iconId;
    }

    /**
     * PLAY maps to the sport icon. The null rule is the same as in getPlaceIcon.
     */
    public static int getPlaceMapIcon(Type placeType) {
        int iconId;
        switch (placeType) {
            case HOME:
                iconId = R.drawable.places_mapicon_home;
                break;
            case SCHOOL:
                iconId = R.drawable.places_mapicon_school;
                break;
            case WORK:
                iconId = R.drawable.places_mapicon_work;
                break;
            case SHOP:
                iconId = R.drawable.places_mapicon_shop;
                break;
            case PLAY:
                iconId = R.drawable.places_mapicon_sport;
                break;
            case PARK:
                iconId = R.drawable.places_mapicon_park;
                break;
            default:
                iconId = R.drawable.places_mapicon_default;
        }
        return iconId;
    }

    /**
     * Gets type of place
     *
     * @param resources resources
     * @return place type
     */
    public Type getType(Resources resources) {
        // Infers the type from the name on first use and caches it. Later name changes keep the
        // cached type until setType(null) clears it. A null name throws here.
        if (this.type != null) {
            return type;
        } else {
            Type plcType = getType(resources, getName());
            setType(plcType);
            return plcType;
        }
    }

    /**
     * Sets type of place
     *
     * @param type type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.  May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(id);
        dest.writeFloat(radius);
        dest.writeString(ownerId);
        // 0 marks a null type; Type ids start at 1, so it cannot collide with a real type.
        if (type == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(type.id);
        }
    }

    @Override
    public void resetAddress() {
        // The place name is saved and restored so that resetting the address leaves it unchanged.
        String sPlaceName = name;
        super.resetAddress();
        name = sPlaceName;
    }

    /**
     * This overloads equals rather than overriding equals(Object), so collections never call it.
     * type is not compared. Radius uses Float.equals, so NaN equals NaN and 0.0 differs from -0.0.
     */
    public boolean equals(Place place) {
        if (this == place) return true;
        else if (place == null) return false;

        return super.equals(place)
                && AppUtils.equalsNullSafe(place.id, this.id)
                && AppUtils.equalsNullSafe(place.name, this.name)
                && AppUtils.equalsNullSafe(Float.valueOf(place.radius), Float.valueOf(this.radius))
                && AppUtils.equalsNullSafe(place.ownerId, this.ownerId);
    }

    @Override
    public String toString() {
        return "GeofencePlace [pid=" + id + ", name=" + name + ", radius="
                + radius + ", ownerUserId=" + ownerId + "]";
    }
}
