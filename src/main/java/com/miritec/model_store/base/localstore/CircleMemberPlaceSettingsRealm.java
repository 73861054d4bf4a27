/*
 * Realm-persisted record of one place's alert switch, holding an id string, a place id and the
 * flag; CircleSettingRealm keeps a list of these. Every public getter and setter routes through
 * the realmGet$/realmSet$ accessors of the proxy interface rather than the fields, so a proxy
 * subclass can override those accessors and supply stored values. Each of the three constructors
 * first injects the object context when the instance is such a proxy, and they differ only in
 * where the values come from.
 */
package com.miritec.model_store.base.localstore;

import io.realm.CircleMemberPlaceSettingsRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class CircleMemberPlaceSettingsRealm extends RealmObject implements CircleMemberPlaceSettingsRealmRealmProxyInterface {

    private String id;
    private String placeId;
    private boolean alertToggle;

    public String getId() {
        return realmGet$id();
    }

    public String getPlaceId() {
        return realmGet$placeId();
    }

    public boolean isAlertToggle() {
        return realmGet$alertToggle();
    }

    public void setAlertToggle(boolean isAlertToggled) {
        realmSet$alertToggle(isAlertToggled);
    }

    /**
     * Realm needs a public no-argument constructor to create instances; this one leaves both
     * strings null and the flag false.
     */
    public CircleMemberPlaceSettingsRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public CircleMemberPlaceSettingsRealm(String id, String placeId, boolean isAlertToggleInitial) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$placeId(placeId);
        realmSet$alertToggle(isAlertToggleInitial);
    }

    /**
     * The id comes from the caller's key, not from placeSetting, and only placeId and the alert
     * flag are copied from placeSetting; a null placeSetting fails with NullPointerException.
     */
    public CircleMemberPlaceSettingsRealm(String circleMemberPrimaryKey, PlaceSetting placeSetting) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(circleMemberPrimaryKey);
        realmSet$placeId(placeSetting.getPlaceId());
        realmSet$alertToggle(placeSetting.isAlertToggle());
    }

    @Override
    public boolean realmGet$alertToggle() {
        return alertToggle;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$placeId() {
        return placeId;
    }

    @Override
    public void realmSet$alertToggle(boolean alertToggle) {
        this.alertToggle = alertToggle;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$placeId(String placeId) {
        this.placeId = placeId;
    }
}
