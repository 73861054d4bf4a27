/*
 * Immutable place model keyed by a CompoundCircleId, holding position, geofence radius, source
 * details, price level, website, category integers and a selection type. Its shorter constructors
 * fill in defaults and chain down to one full constructor. When no selection type is passed, it is
 * derived from the source. Instances also come from a PlaceRealm row, which does not store the
 * selection type, and from a Parcel whose read order must match writeToParcel. equals and hashCode
 * compare a fixed subset of fields and leave out the id, price level, website, selection type and
 * categories.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.miritec.model_store.base.IntRange;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to save information for a place
 *
 * Model for this class is implemented by {@link PlaceRealm} which persists this model locally.
 */
public class PlaceEntity extends Entity<CompoundCircleId> {
    /**
     * Holds the text "source", matching the name of the source field.
     */
    public static final String FIELD_SOURCE = "source";

    /**
     * Lets the Android platform rebuild a place from a Parcel by delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PlaceEntity> CREATOR = new Parcelable.Creator<PlaceEntity>() {
        @Override
        public PlaceEntity createFromParcel(Parcel in) {
            return new PlaceEntity(in);
        }

        @Override
        public PlaceEntity[] newArray(int size) {
            return new PlaceEntity[size];
        }
    };
    /**
     * Source that this place is from
     */
    private final PlaceSource source;
    /**
     * Place's id at its source
     */
    @SerializedName("source_id")
    private final String sourceId;
    /**
     * User ID of the person who created this place
     */
    @SerializedName("owner_id")
    private final String ownerId;
    /**
     * Human readable location name
     */
    private final String name;
    /**
     * Latitude of this place
     */
    private final double latitude;
    /**
     * Longitude of this place
     */
    private final double longitude;
    /**
     * Range/Radius of geofence
     */
    private final float radius;
    /**
     * Human readable address
     */
    private final String address;
    /**
     * Whether someone has created a place alert or not
     */
    private final boolean hasAlerts;
    /**
     * Price level
     */
    @SerializedName("price_level")
    private final int priceLevel;
    /**
     * Website
     */
    private final String website;
    /**
     * What kind of location selection could generate this Place location
     */
    @SerializedName("selection_type")
    private final PlaceSelectionType selectionType;
    /**
     * Categories for this place
     */
    private final List<Integer> types;

    public PlaceSource getSource() {
        return this.source;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getName() {
        return this.name;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getRadius() {
        return this.radius;
    }

    public String getAddress() {
        return this.address;
    }

    public boolean isHasAlerts() {
        return this.hasAlerts;
    }

    public int getPriceLevel() {
        return this.priceLevel;
    }

    public String getWebsite() {
        return this.website;
    }

    public PlaceSelectionType getSelectionType() {
        return this.selectionType;
    }

    /**
     * Returns the stored list itself, which may be null when the place was built with null types,
     * as the single-argument constructor does.
     */
    public List<Integer> getTypes() {
        return this.types;
    }

    /**
     * Place's constructor
     *
     * @param id       the id for this place
     */
    public PlaceEntity(CompoundCircleId id) {
        // Defaults: null name, USER_CREATED source, coordinates 0,0, radius 304.8F, price level 0,
        // and null address, website and types. This chains through the hasAlerts=false overload,
        // and selection-type derivation then gives THIRD_PARTY because USER_CREATED is not the
        // compared source.
        this(
                id,
                null,
                PlaceSource.USER_CREATED,
                null,
                null,
                0,
                0,
                304.8F,
                null,
                0,
                null,
                null);
    }

    public PlaceEntity(CompoundCircleId id,
                       String name,
                       PlaceSource source,
                       String sourceId,
                       String ownerId,
                       double latitude,
                       double longitude,
                       float radius,
                       String address,
                       int priceLevel,
                       String website,
                       List<Integer> types) {
        // Same as the full form without a selection type, with hasAlerts fixed to false.
        this(
                id,
                name,
                source,
                sourceId,
                ownerId,
                latitude,
                longitude,
                radius,
                address,
                priceLevel,
                website,
                types,
                false);
    }

    public PlaceEntity(CompoundCircleId id,
                       String name,
                       PlaceSource source,
                       String sourceId,
                       String ownerId,
                       double latitude,
                       double longitude,
                       float radius,
                       String address,
                       int priceLevel,
                       String website,
                       List<Integer> types,
                       boolean hasAlerts) {
        // Derives the selection type: GEOFENCE only for the one source constant tested here,
        // THIRD_PARTY for every other source including null. CURRENT_LOCATION and PREVIOUS_CHECKIN
        // can therefore only be set through constructors that take a selection type explicitly.
        this(
                id,
                name,
                source,
                sourceId,
                ownerId,
                latitude,
                longitude,
                radius,
                address,
                priceLevel,
                website,
                types,
                hasAlerts,
                ((source == PlaceSource.LIFE360)
                        ? PlaceSelectionType.GEOFENCE
                        : PlaceSelectionType.THIRD_PARTY)
        );
    }

    /**
     * Takes selectionType before types, unlike the other overloads, and fixes hasAlerts to false.
     * Overload resolution depends on this parameter order, so swapping the two arguments at a call
     * site picks a different constructor or fails to compile.
     */
    public PlaceEntity(CompoundCircleId id,
                       String name,
                       PlaceSource source,
                       String sourceId,
                       String ownerId,
                       double latitude,
                       double longitude,
                       float radius,
                       String address,
                       int priceLevel,
                       String website,
                       PlaceSelectionType selectionType,
                       List<Integer> types){
        this(
                id,
                name,
                source,
                sourceId,
                ownerId,
                latitude,
                longitude,
                radius,
                address,
                priceLevel,
                website,
                types,
                false,
                selectionType
        );
    }

    public PlaceEntity(CompoundCircleId id,
                       String name,
                       PlaceSource source,
                       String sourceId,
                       String ownerId,
                       double latitude,
                       double longitude,
                       float radius,
                       String address,
                       int priceLevel,
                       String website,
                       List<Integer> types,
                       boolean hasAlerts,
                       PlaceSelectionType selectionType) {
        // Every other constructor ends here. The types list is kept by reference, so later changes
        // the caller makes to that list show up in this place.
        super(id);
        this.name = name;
        this.source = source;
        this.sourceId = sourceId;
        this.ownerId = ownerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.address = address;
        this.hasAlerts = hasAlerts;
        this.priceLevel = priceLevel;
        this.website = website;
        this.types = types;
        this.selectionType = selectionType;
    }

    public PlaceEntity(PlaceRealm placeRealm) {
        // Parses the row's id text back into the compound id. PlaceRealm stores that text from
        // getId().toString(), so parse must accept that form.
        super(CompoundCircleId.parse(placeRealm.getId()));
        this.name = placeRealm.getName();
        // The row's source wrapper must be non-null, or getEnum throws.
        this.source = placeRealm.getSource().getEnum();
        this.sourceId = placeRealm.getSourceId();
        this.ownerId = placeRealm.getOwnerId();
        this.latitude = placeRealm.getLatitude();
        this.longitude = placeRealm.getLongitude();

        this.radius = placeRealm.getRadius();
        this.address = placeRealm.getAddress();
        this.hasAlerts = placeRealm.isHasAlerts();
        this.priceLevel = placeRealm.getPriceLevel();
        this.website = placeRealm.getWebsite();

        // Builds a fresh list with one integer per stored IntRange, taken from its max value. A
        // row therefore always yields a non-null list, even when the place was saved with null
        // types.
        this.types = new ArrayList<>();
        for (IntRange type : placeRealm.getTypes()){
            this.types.add(type.getMaxValue());
        }

        // The selection type is not persisted, so it is re-derived from the source with the same
        // rule as the constructor chain. A place saved as CURRENT_LOCATION or PREVIOUS_CHECKIN
        // comes back as GEOFENCE or THIRD_PARTY.
        this.selectionType = (this.source == PlaceSource.LIFE360)
            ? PlaceSelectionType.GEOFENCE
            : PlaceSelectionType.THIRD_PARTY;
    }

    public PlaceEntity(Parcel in) {
        // Reads in exactly the order writeToParcel writes: base data, name, source name, sourceId,
        // ownerId, latitude, longitude, radius, address, hasAlerts, price level, website,
        // selection type name, then the types list.
        super(in);
        this.name = in.readString();
        // The enums travel as constant names, so valueOf round-trips them; an unknown name throws
        // IllegalArgumentException.
        this.source = PlaceSource.valueOf(in.readString());
        this.sourceId = in.readString();
        this.ownerId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readFloat();
        this.address = in.readString();
        this.hasAlerts = (in.readInt() > 0);
        this.priceLevel = in.readInt();
        this.website = in.readString();
        this.selectionType = PlaceSelectionType.valueOf(in.readString());

        this.types = new ArrayList<>();
        // The elements are Integer values, which the system class loader can resolve.
        in.readList(this.types, ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        // source and selectionType must be non-null at write time, since name() is called on both.
        dest.writeString(this.source.name());
        dest.writeString(this.sourceId);
        dest.writeString(this.ownerId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.radius);
        dest.writeString(this.address);
        // Written as 1 or 0 and read back as true for any positive value.
        dest.writeInt(this.hasAlerts ? 1 : 0);
        dest.writeInt(this.priceLevel);
        dest.writeString(this.website);
        dest.writeString(this.selectionType.name());
        dest.writeList(this.types);
    }

    /**
     * A looser match than equals that compares only id and name. This place's name and place2 must
     * be non-null, or a NullPointerException is thrown.
     */
    public boolean placeSame(PlaceEntity place2) {
        return this.getId().equals(place2.getId()) && this.getName().equals(place2.getName());
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaceEntity)) {
            return false;
        }

        PlaceEntity other = (PlaceEntity) obj;
        // Double.compare and Float.compare treat NaN as equal to itself and 0.0 as unequal to
        // -0.0, unlike ==.
        return this.hasAlerts == other.hasAlerts &&
                Double.compare(this.latitude, other.latitude) == 0 &&
                Double.compare(this.longitude, other.longitude) == 0 &&
                Float.compare(this.radius, other.radius) == 0 &&
                areStringsEqual(this.address, other.address) &&
                areStringsEqual(this.name, other.name) &&
                areStringsEqual(this.ownerId, other.ownerId) &&
                (this.source == other.source) &&
                areStringsEqual(this.sourceId, other.sourceId);
    }

    /**
     * Null-tolerant string equality: two nulls are equal, and null against a non-null value is
     * not, whichever side holds the null.
     */
    private boolean areStringsEqual(String s1, String s2) {
        if ((s1 == null) && (s2 == null)) {
            return true;
        }

        if (s1 == null) {
            return false;
        }

        return s1.equals(s2);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the 17/31 scheme. Coordinates and radius
        // are truncated to int, so 37.77 and 37.12 both contribute 37. Equal places still hash
        // alike. For example, hasAlerts true gives 17*31+1=528, and a latitude of 37.77 then gives
        // 528*31+37=16405.
        int hashCode = 17;
        hashCode = 31 * hashCode + (this.hasAlerts ? 1 : 0);
        hashCode = 31 * hashCode + (int) this.latitude;
        hashCode = 31 * hashCode + (int) this.longitude;
        hashCode = 31 * hashCode + (int) this.radius;
        hashCode = 31 * hashCode + (this.address != null ? this.address.hashCode() : 0);
        hashCode = 31 * hashCode + (this.name != null ? this.name.hashCode() : 0);
        hashCode = 31 * hashCode + (this.ownerId != null ? this.ownerId.hashCode() : 0);
        hashCode = 31 * hashCode + (this.source != null ? this.source.hashCode() : 0);
        hashCode = 31 * hashCode + (this.sourceId != null ? this.sourceId.hashCode() : 0);
        return hashCode;
    }

    @Override
    public String toString() {
        return (
                "PlaceEntity("
                        + "super=" + super.toString() + ", "
                        + "source=" + this.getSource() + ", "
                        + "sourceId=" + this.getSourceId() + ", "
                        + "ownerId=" + this.getOwnerId() + ", "
                        + "name=" + this.getName() + ", "
                        + "latitude=" + this.getLatitude() + ", "
                        + "longitude=" + this.getLongitude() + ", "
                        + "radius=" + this.getRadius() + ", "
                        + "address=" + this.getAddress() + ", "
                        + "hasAlerts=" + this.isHasAlerts() + ", "
                        + "priceLevel=" + this.getPriceLevel() + ", "
                        + "website=" + this.getWebsite() + ", "
                        + "selectionType=" + this.getSelectionType() + ", "
                        + "types=" + this.getTypes() + ")"
        );
    }
}
