/*
 * Holds one member's last known location as a Realm object: coordinates, accuracy, address
 * strings, device flags and timestamps. The two-argument constructor copies every value out of a
 * MemberLocation, turning the source enum into its name string and the rgc state into its toString
 * text. The public getters and the constructor never touch the fields directly; they go through
 * the realmGet$ and realmSet$ accessors of MemberLocationRealmRealmProxyInterface, so a subclass
 * that overrides those accessors sees every read and write.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;
import io.realm.MemberLocationRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import lombok.NonNull;

public class MemberLocationRealm extends RealmObject implements MemberLocationRealmRealmProxyInterface {
    /**
     * Key supplied by the caller; MemberRealm passes its own id here, so a member and its location
     * share the same id string.
     */
    private java.lang.String id;
    private double latitude;
    private double longitude;
    private float accuracy;
    private java.lang.String address1;
    private java.lang.String address2;
    private java.lang.String shortAddress;
    private boolean wifiState;
    private float battery;
    private java.lang.String name;
    private long since;
    private boolean inTransit;
    private boolean charge;
    private long startTimestamp;
    /**
     * Stored as the enum constant's name, for example "HTTP", not as the enum itself; it is never
     * null when built by the two-argument constructor.
     */
    private java.lang.String source;
    /**
     * Free text taken from the rgc state's toString, so it cannot be turned back into a state
     * value without parsing.
     */
    private java.lang.String rgcStateDescription;
    private long endTimestamp;

    /**
     * Each getter delegates to the matching realmGet$ accessor instead of reading the field, so an
     * overriding proxy supplies the value.
     */
    public String getId() {
        return this.realmGet$id();
    }

    public double getLatitude() {
        return this.realmGet$latitude();
    }

    public double getLongitude() {
        return this.realmGet$longitude();
    }

    public float getAccuracy() {
        return this.realmGet$accuracy();
    }

    public String getAddress1() {
        return this.realmGet$address1();
    }

    public String getAddress2() {
        return this.realmGet$address2();
    }

    public String getShortAddress() {
        return this.realmGet$shortAddress();
    }

    public boolean isWifiState() {
        return this.realmGet$wifiState();
    }

    public float getBattery() {
        return this.realmGet$battery();
    }

    public String getName() {
        return this.realmGet$name();
    }

    public long getSince() {
        return this.realmGet$since();
    }

    public boolean isInTransit() {
        return this.realmGet$inTransit();
    }

    public boolean isCharge() {
        return this.realmGet$charge();
    }

    public long getStartTimestamp() {
        return this.realmGet$startTimestamp();
    }

    public long getEndTimestamp() {
        return this.realmGet$endTimestamp();
    }

    public String getSource() {
        return this.realmGet$source();
    }

    public String getRgcStateDescription() {
        return this.realmGet$rgcStateDescription();
    }

    /**
     * Used when an instance is created without source data; the context injection runs only when
     * this object is itself a RealmObjectProxy.
     */
    public MemberLocationRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Both arguments must be non-null; the explicit checks below throw NullPointerException naming
     * the argument before any field is written.
     */
    public MemberLocationRealm(@NonNull final String id, @NonNull final MemberLocation memberLocation) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // These checks run after context injection but before the first realmSet$, so a rejected
        // call leaves every field at its default.
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (memberLocation == null) {
            throw new NullPointerException("memberLocation");
        }
        this.realmSet$id(id);
        this.realmSet$latitude(memberLocation.getLatitude());
        this.realmSet$longitude(memberLocation.getLongitude());
        this.realmSet$accuracy(memberLocation.getAccuracy());
        this.realmSet$address1(memberLocation.getAddress1());
        this.realmSet$address2(memberLocation.getAddress2());
        this.realmSet$shortAddress(memberLocation.getShortAddress());
        this.realmSet$wifiState(memberLocation.isWifiState());
        this.realmSet$battery(memberLocation.getBattery());
        this.realmSet$name(memberLocation.getName());
        this.realmSet$since(memberLocation.getSince());
        this.realmSet$inTransit(memberLocation.isInTransit());
        this.realmSet$charge(memberLocation.isCharge());
        this.realmSet$startTimestamp(memberLocation.getStartTimestamp());
        this.realmSet$endTimestamp(memberLocation.getEndTimestamp());
        // A missing source is stored as HTTP: a location whose getSource() returns null ends up
        // with source "HTTP".
        final MemberLocation.Source source = (memberLocation.getSource() != null) ? memberLocation.getSource() : MemberLocation.Source.HTTP;
        this.realmSet$source(source.name());
        // getRgcState() is dereferenced without a null check, so a null rgc state throws
        // NullPointerException here, after all earlier fields are already set.
        this.realmSet$rgcStateDescription(memberLocation.getRgcState().toString());
    }

    /**
     * The realmGet$ accessors return the plain fields unchanged; they are the single read path the
     * public getters use.
     */
    @Override
    public float realmGet$accuracy() {
        return this.accuracy;
    }

    @Override
    public String realmGet$address1() {
        return this.address1;
    }

    @Override
    public String realmGet$address2() {
        return this.address2;
    }

    @Override
    public float realmGet$battery() {
        return this.battery;
    }

    @Override
    public boolean realmGet$charge() {
        return this.charge;
    }

    @Override
    public long realmGet$endTimestamp() {
        return this.endTimestamp;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$inTransit() {
        return this.inTransit;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$rgcStateDescription() {
        return this.rgcStateDescription;
    }

    @Override
    public String realmGet$shortAddress() {
        return this.shortAddress;
    }

    @Override
    public long realmGet$since() {
        return this.since;
    }

    @Override
    public String realmGet$source() {
        return this.source;
    }

    @Override
    public long realmGet$startTimestamp() {
        return this.startTimestamp;
    }

    @Override
    public boolean realmGet$wifiState() {
        return this.wifiState;
    }

    /**
     * The realmSet$ accessors assign the plain fields without validation; the constructor writes
     * every value through them.
     */
    @Override
    public void realmSet$accuracy(final float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$address1(final String address1) {
        this.address1 = address1;
    }

    @Override
    public void realmSet$address2(final String address2) {
        this.address2 = address2;
    }

    @Override
    public void realmSet$battery(final float battery) {
        this.battery = battery;
    }

    @Override
    public void realmSet$charge(final boolean charge) {
        this.charge = charge;
    }

    @Override
    public void realmSet$endTimestamp(final long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    @Override
    public void realmSet$id(final String id) {
        this.id = id;
    }

    @Override
    public void realmSet$inTransit(final boolean inTransit) {
        this.inTransit = inTransit;
    }

    @Override
    public void realmSet$latitude(final double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(final double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(final String name) {
        this.name = name;
    }

    @Override
    public void realmSet$rgcStateDescription(final String rgcStateDescription) {
        this.rgcStateDescription = rgcStateDescription;
    }

    @Override
    public void realmSet$shortAddress(final String shortAddress) {
        this.shortAddress = shortAddress;
    }

    @Override
    public void realmSet$since(final long since) {
        this.since = since;
    }

    @Override
    public void realmSet$source(final String source) {
        this.source = source;
    }

    @Override
    public void realmSet$startTimestamp(final long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    @Override
    public void realmSet$wifiState(final boolean wifiState) {
        this.wifiState = wifiState;
    }
}
