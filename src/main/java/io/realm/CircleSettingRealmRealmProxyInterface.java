// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm;

public interface CircleSettingRealmRealmProxyInterface {
    String realmGet$circleId();
    String realmGet$id();
    Boolean realmGet$isCompletedDriveAlerts();
    Boolean realmGet$isLocationSharingOn();
    Boolean realmGet$isLowBatteryAlerts();
    String realmGet$memberId();
    RealmList<CircleMemberPlaceSettingsRealm> realmGet$placeSettings();
    void realmSet$circleId(String circleId);
    void realmSet$id(String id);
    void realmSet$isCompletedDriveAlerts(Boolean isCompletedDriveAlerts);
    void realmSet$isLocationSharingOn(Boolean isLocationSharingOn);
    void realmSet$isLowBatteryAlerts(Boolean isLowBatteryAlerts);
    void realmSet$memberId(String memberId);
    void realmSet$placeSettings(RealmList<CircleMemberPlaceSettingsRealm> placeSettings);
}
