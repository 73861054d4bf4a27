/*
 * Realm row form of PlaceEntity. The compound id is stored as its toString text, with its circle
 * id also kept in a column of its own. The source is wrapped in a PlaceSourceRealm, and each
 * category integer in an IntRange inside a RealmList. There is no column for the selection type,
 * so PlaceEntity re-derives it when reading a row back. Getters go through the realmGet$ accessors
 * so that a subclass overriding them, as Realm's proxies do, supplies the values.
 */
package com.miritec.model_store.base.localstore;

import com.miritec.model_store.base.IntRange;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.PlaceRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class PlaceRealm extends RealmObject implements PlaceRealmRealmProxyInterface {

    private String id;
    private String circleId;
    private String name;
    private PlaceSourceRealm source;
    private String sourceId;
    private String ownerId;
    private double latitude;
    private double longitude;
    private float radius;
    private String address;
    private boolean hasAlerts;
    private int priceLevel;
    private String website;

    /**
     * Holds one IntRange per category integer; PlaceEntity reads each one back through
     * getMaxValue.
     */
    private RealmList<IntRange> types;

    //Unified Getters

    public String getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getSourceId() {
        return realmGet$sourceId();
    }

    public PlaceSourceRealm getSource() {
        return realmGet$source();
    }

    public String getOwnerId() {
        return realmGet$ownerId();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public float getRadius() {
        return realmGet$radius();
    }

    public String getAddress() {
        return realmGet$address();
    }

    public int getPriceLevel() {
        return realmGet$priceLevel();
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public RealmList<IntRange> getTypes() {
        return realmGet$types();
    }

    //Specialized Getters

    public String getCircleId(){
        return realmGet$circleId();
    }

    public boolean isHasAlerts() {
        return realmGet$hasAlerts();
    }

    //Constructor

    public PlaceRealm() {
        // Only a Realm proxy instance has an object context to inject; plain unmanaged objects
        // skip this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only the key. Other columns keep Java defaults: null strings, null source and types,
     * zeros and false.
     */
    public PlaceRealm(String id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
    }

    public PlaceRealm(PlaceEntity place) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(place.getId().toString());
        // The circle id is also copied from the compound id into its own column.
        realmSet$circleId(place.getId().getCircleId());
        realmSet$name(place.getName());
        // Reads the id back through realmGet$id, so this must run after the id is set above;
        // otherwise the source wrapper would receive a null id.
        realmSet$source(new PlaceSourceRealm(realmGet$id(), place.getSource()));
        realmSet$sourceId(place.getSourceId());
        realmSet$ownerId(place.getOwnerId());
        realmSet$latitude(place.getLatitude());
        realmSet$longitude(place.getLongitude());
        realmSet$radius(place.getRadius());
        realmSet$address(place.getAddress());
        realmSet$priceLevel(place.getPriceLevel());
        realmSet$website(place.getWebsite());
        // Starts from a new empty list, so a place with null types is stored as an empty list
        // rather than null.
        realmSet$types(new RealmList<>());

        if (place.getTypes() != null) {
            for (Integer type : place.getTypes()) {
                // Each category integer is wrapped in a new IntRange before being added to the
                // list.
                realmGet$types().add(new IntRange(type));
            }
        }

        realmSet$hasAlerts(place.isHasAlerts());
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$circleId() {
        return circleId;
    }

    @Override
    public boolean realmGet$hasAlerts() {
        return hasAlerts;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public int realmGet$priceLevel() {
        return priceLevel;
    }

    @Override
    public float realmGet$radius() {
        return radius;
    }

    @Override
    public PlaceSourceRealm realmGet$source() {
        return source;
    }

    @Override
    public String realmGet$sourceId() {
        return sourceId;
    }

    /**
     * Uses the raw RealmList type, matching the realmSet$types signature.
     */
    @Override
    public RealmList realmGet$types() {
        return types;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$circleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public void realmSet$hasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ownerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void realmSet$priceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    @Override
    public void realmSet$radius(float radius) {
        this.radius = radius;
    }

    @Override
    public void realmSet$source(PlaceSourceRealm source) {
        this.source = source;
    }

    @Override
    public void realmSet$sourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void realmSet$types(RealmList types) {
        this.types = types;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }

}
