/*
 * Realm-persisted form of a circle setting: the three flags, the circle and member ids, a list of
 * per-place alert settings, and a string id composed from the two ids by
 * CircleSettingEntityHelper. It is built either from raw values or from a CircleSettingEntity, and
 * CircleSettingEntity has a constructor that converts it back. Getters and setters go through the
 * realmGet$/realmSet$ accessors so a proxy subclass can override them. Both value constructors
 * start with an empty placeSettings list.
 */
package com.miritec.model_store.base.localstore;

import io.realm.CircleSettingRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class CircleSettingRealm extends RealmObject implements CircleSettingRealmRealmProxyInterface {

    /**
     * Composite key circleId__memberId, computed only in the two value constructors;
     * realmSet$circleId and realmSet$memberId do not recompute it.
     */
    private String id;
    private String memberId;
    String circleId;
    /**
     * Wrappers, so a value copied from an entity may be null.
     */
    private Boolean isCompletedDriveAlerts;
    private Boolean isLowBatteryAlerts;
    private Boolean isLocationSharingOn;
    /**
     * Empty after either value constructor and null after the no-argument one.
     */
    private RealmList<CircleMemberPlaceSettingsRealm> placeSettings;

    public String getId() {
        return realmGet$id();
    }

    public String getCircleId() {
        return realmGet$circleId();
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public Boolean getIsCompletedDriveAlerts() {
        return realmGet$isCompletedDriveAlerts();
    }

    public void setIsCompletedDriveAlerts(Boolean isCompletedDriveAlerts) {
        realmSet$isCompletedDriveAlerts(isCompletedDriveAlerts);
    }

    public Boolean getIsLowBatteryAlerts() {
        return realmGet$isLowBatteryAlerts();
    }

    public void setIsLowBatteryAlerts(Boolean isLowBatteryAlerts) {
        realmSet$isLowBatteryAlerts(isLowBatteryAlerts);
    }

    public Boolean getIsLocationSharingOn() {
        return realmGet$isLocationSharingOn();
    }

    public void setIsLocationSharingOn(Boolean isLocationSharingOn) {
        realmSet$isLocationSharingOn(isLocationSharingOn);
    }

    public RealmList<CircleMemberPlaceSettingsRealm> getPlaceSettings() {
        return realmGet$placeSettings();
    }

    public void setPlaceSettings(RealmList<CircleMemberPlaceSettingsRealm> placeSettings) {
        realmSet$placeSettings(placeSettings);
    }

    public CircleSettingRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The primitive flags are boxed when stored, so a record built here never has null flags; a
     * null memberId still yields a key ending in __null.
     */
    @SuppressWarnings("all")
    public CircleSettingRealm(String circleId, String memberId, boolean
            isCompletedDriveAlerts,
                              boolean isLowBatteryAlerts, boolean isLocationSharingOn) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(getPrimaryKey(circleId, memberId));
        realmSet$circleId(circleId);
        realmSet$memberId(memberId);
        realmSet$isCompletedDriveAlerts(isCompletedDriveAlerts);
        realmSet$isLowBatteryAlerts(isLowBatteryAlerts);
        realmSet$isLocationSharingOn(isLocationSharingOn);
        realmSet$placeSettings(new RealmList<CircleMemberPlaceSettingsRealm>());
    }

    public CircleSettingRealm(CircleSettingEntity circleSettingEntity) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The identifier's circle and member ids give both the key and the stored ids, so the key
        // matches CircleSettingIdentifier.toString() for the same ids; the wildcard flag is not
        // stored.
        CircleSettingEntity.CircleSettingIdentifier circleSettingIdentifier =
                circleSettingEntity.getId().getValue();
        realmSet$id(getPrimaryKey(circleSettingIdentifier.getCircleId(), circleSettingIdentifier
                .getMemberId()));
        realmSet$circleId(circleSettingIdentifier.getCircleId());
        realmSet$memberId(circleSettingIdentifier.getMemberId());
        // The entity's flags are copied as they are, nulls included.
        realmSet$isCompletedDriveAlerts(circleSettingEntity.getIsCompletedDriveAlerts());
        realmSet$isLowBatteryAlerts(circleSettingEntity.getIsLowBatteryAlerts());
        realmSet$isLocationSharingOn(circleSettingEntity.getIsLocationSharingOn());
        // Place settings have no counterpart in the entity, so a converted record starts with
        // none.
        realmSet$placeSettings(new RealmList<CircleMemberPlaceSettingsRealm>());
    }

    /**
     * Same format as CircleSettingIdentifier.toString(), since both go through the helper.
     */
    private String getPrimaryKey(String circleId, String memberId) {
        return CircleSettingEntityHelper.getPrimaryKey(circleId, memberId);
    }

    @Override
    public String realmGet$circleId() {
        return circleId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Boolean realmGet$isCompletedDriveAlerts() {
        return isCompletedDriveAlerts;
    }

    @Override
    public Boolean realmGet$isLocationSharingOn() {
        return isLocationSharingOn;
    }

    @Override
    public Boolean realmGet$isLowBatteryAlerts() {
        return isLowBatteryAlerts;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public RealmList<CircleMemberPlaceSettingsRealm> realmGet$placeSettings() {
        return placeSettings;
    }

    @Override
    public void realmSet$circleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isCompletedDriveAlerts(Boolean isCompletedDriveAlerts) {
        this.isCompletedDriveAlerts = isCompletedDriveAlerts;
    }

    @Override
    public void realmSet$isLocationSharingOn(Boolean isLocationSharingOn) {
        this.isLocationSharingOn = isLocationSharingOn;
    }

    @Override
    public void realmSet$isLowBatteryAlerts(Boolean isLowBatteryAlerts) {
        this.isLowBatteryAlerts = isLowBatteryAlerts;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$placeSettings(RealmList<CircleMemberPlaceSettingsRealm> placeSettings) {
        this.placeSettings = placeSettings;
    }

}
