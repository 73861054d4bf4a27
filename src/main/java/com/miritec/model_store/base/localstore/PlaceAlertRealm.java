/*
 * Realm row form of a place alert, stored flat: the composite PlaceAlertId is split into placeId,
 * circleId and memberId, and its string form is kept in id. The public getters go through the
 * realmGet$ accessors instead of reading fields, so a subclass that overrides those accessors, as
 * Realm's proxies do, supplies the values. The entity constructor copies every value in through
 * the realmSet$ methods for the same reason.
 */
package com.miritec.model_store.base.localstore;

import com.miritec.model_store.place_alerts.PlaceAlertId;

import io.realm.RealmObject;
import io.realm.PlaceAlertRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class PlaceAlertRealm extends RealmObject implements PlaceAlertRealmRealmProxyInterface {
    private String id;
    private String name;
    private String placeId;
    private String circleId;
    private String memberId;
    private PlaceTypeRealm type;
    private boolean arrive;
    private boolean leave;


    //Unified Getters

    public String getId() {
        return realmGet$id();
    }

    public String getPlaceId() {
        return realmGet$placeId();
    }

    public String getCircleId(){
        return realmGet$circleId();
    }

    public String getMemberId(){
        return realmGet$memberId();
    }

    //Specific Getters

    public String getName() {
        return realmGet$name();
    }

    public PlaceTypeRealm getType() {
        return realmGet$type();
    }

    public boolean isArrive() {
        return realmGet$arrive();
    }

    public boolean isLeave() {
        return realmGet$leave();
    }

    //Constructors

    public PlaceAlertRealm(){
        // Only a Realm proxy instance has an object context to inject; a plain unmanaged object
        // skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies an entity into row form, setting each column through realmSet$ so that a proxy
     * instance records it.
     */
    public PlaceAlertRealm(PlaceAlertEntity placeAlert) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        PlaceAlertId id = placeAlert.getId();

        // The key column holds the compound id's toString text, and its three parts are also
        // stored in their own columns below.
        realmSet$id(id.toString());

        realmSet$placeId(id.getPlaceId());
        realmSet$circleId(id.getCircleId());
        realmSet$memberId(id.getMemberId());

        realmSet$name(placeAlert.getName());
        // A null entity type falls back to OTHER before its id is wrapped, so the row always gets
        // a non-null PlaceTypeRealm.
        realmSet$type(new PlaceTypeRealm((placeAlert.getType() != null ? placeAlert.getType() : PlaceType.OTHER).id));
        realmSet$arrive(placeAlert.isArrive());
        realmSet$leave(placeAlert.isLeave());
    }

    /**
     * Plain field accessors that fulfil the Realm proxy interface; the getters above route through
     * these.
     */
    @Override
    public boolean realmGet$arrive() {
        return arrive;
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
    public boolean realmGet$leave() {
        return leave;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$placeId() {
        return placeId;
    }

    @Override
    public PlaceTypeRealm realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$arrive(boolean arrive) {
        this.arrive = arrive;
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
    public void realmSet$leave(boolean leave) {
        this.leave = leave;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$placeId(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public void realmSet$type(PlaceTypeRealm type) {
        this.type = type;
    }
}
