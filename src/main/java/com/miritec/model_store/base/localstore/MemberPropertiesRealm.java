/*
 * Stores a member's eight nullable Long status values under a string id as a Realm object. The
 * two-argument constructor copies the values one by one from a MemberProperties, and
 * MemberProperties has a constructor that copies them back. Getters and the constructor use the
 * realmGet$ and realmSet$ accessors instead of the fields, so an overriding subclass sees every
 * read and write.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;
import io.realm.MemberPropertiesRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import lombok.NonNull;

public class MemberPropertiesRealm extends RealmObject implements MemberPropertiesRealmRealmProxyInterface {
    /**
     * Key supplied by the caller; MemberRealm passes its own id, so member and properties share
     * one id string.
     */
    private String id;
    private Long loggedOut;
    private Long backgroundRefresh;
    private Long locationPermissions;
    private Long locationServices;
    private Long shareLocation;
    private Long forceClose;
    private Long powerSaveMode;
    private Long locationPermissionsWhenInUse;

    /**
     * Each getter delegates to the matching realmGet$ accessor so an overriding proxy supplies the
     * value.
     */
    public String getId() {
        return this.realmGet$id();
    }

    public Long getLoggedOut() {
        return this.realmGet$loggedOut();
    }

    public Long getBackgroundRefresh() {
        return this.realmGet$backgroundRefresh();
    }

    public Long getLocationPermissions() {
        return this.realmGet$locationPermissions();
    }

    public Long getLocationServices() {
        return this.realmGet$locationServices();
    }

    public Long getShareLocation() {
        return this.realmGet$shareLocation();
    }

    public Long getForceClose() {
        return this.realmGet$forceClose();
    }

    public Long getPowerSaveMode() {
        return this.realmGet$powerSaveMode();
    }

    public Long getLocationPermissionsWhenInUse() {
        return this.realmGet$locationPermissionsWhenInUse();
    }

    /**
     * Injects the object context only when the instance is a RealmObjectProxy.
     */
    public MemberPropertiesRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Both arguments must be non-null; the checks below throw NullPointerException before any
     * value is copied.
     */
    public MemberPropertiesRealm(@NonNull final String id, @NonNull final MemberProperties memberProperties) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (memberProperties == null) {
            throw new NullPointerException("properties");
        }
        // The status values may be null and are copied unchanged, so a missing value in
        // MemberProperties stays null here.
        this.realmSet$id(id);
        this.realmSet$loggedOut(memberProperties.getLoggedOut());
        this.realmSet$backgroundRefresh(memberProperties.getBackgroundRefresh());
        this.realmSet$locationPermissions(memberProperties.getLocationPermissions());
        this.realmSet$locationServices(memberProperties.getLocationServices());
        this.realmSet$shareLocation(memberProperties.getShareLocation());
        this.realmSet$forceClose(memberProperties.getForceClose());
        this.realmSet$powerSaveMode(memberProperties.getPowerSaveMode());
        this.realmSet$locationPermissionsWhenInUse(memberProperties.getLocationPermissionsWhenInUse());
    }

    /**
     * The realmGet$ accessors return the plain fields and the realmSet$ accessors assign them,
     * without validation or conversion.
     */
    @Override
    public Long realmGet$backgroundRefresh() {
        return this.backgroundRefresh;
    }

    @Override
    public Long realmGet$forceClose() {
        return this.forceClose;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public Long realmGet$locationPermissions() {
        return this.locationPermissions;
    }

    @Override
    public Long realmGet$locationPermissionsWhenInUse() {
        return this.locationPermissionsWhenInUse;
    }

    @Override
    public Long realmGet$locationServices() {
        return this.locationServices;
    }

    @Override
    public Long realmGet$loggedOut() {
        return this.loggedOut;
    }

    @Override
    public Long realmGet$powerSaveMode() {
        return this.powerSaveMode;
    }

    @Override
    public Long realmGet$shareLocation() {
        return this.shareLocation;
    }

    @Override
    public void realmSet$backgroundRefresh(final Long backgroundRefresh) {
        this.backgroundRefresh = backgroundRefresh;
    }

    @Override
    public void realmSet$forceClose(final Long forceClose) {
        this.forceClose = forceClose;
    }

    @Override
    public void realmSet$id(final String id) {
        this.id = id;
    }

    @Override
    public void realmSet$locationPermissions(final Long locationPermissions) {
        this.locationPermissions = locationPermissions;
    }

    @Override
    public void realmSet$locationPermissionsWhenInUse(final Long locationPermissionsWhenInUse) {
        this.locationPermissionsWhenInUse = locationPermissionsWhenInUse;
    }

    @Override
    public void realmSet$locationServices(final Long locationServices) {
        this.locationServices = locationServices;
    }

    @Override
    public void realmSet$loggedOut(final Long loggedOut) {
        this.loggedOut = loggedOut;
    }

    @Override
    public void realmSet$powerSaveMode(final Long powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    @Override
    public void realmSet$shareLocation(final Long shareLocation) {
        this.shareLocation = shareLocation;
    }
}
