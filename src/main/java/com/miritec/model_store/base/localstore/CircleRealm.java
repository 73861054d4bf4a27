/*
 * Realm-persisted snapshot of a circle built from a CircleEntity. Scalar fields are copied as they
 * are, the type and the features are wrapped in their own Realm objects that carry this circle's
 * id, and every member is converted into a MemberRealm. Getters read through the realmGet$
 * accessors so a proxy subclass can substitute stored values. Apart from those accessors there are
 * no setters, so the entity constructor is the only way shown to fill more than the id.
 */
package com.miritec.model_store.base.localstore;

import io.realm.CircleRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class CircleRealm extends RealmObject implements CircleRealmRealmProxyInterface {
    private String id;
    private String name;

    /**
     * Stored as a separate Realm object whose id equals this circle's id.
     */
    private CircleTypeRealm type;
    private int unreadMessages;
    private int unreadNotifications;
    private long createdAt;

    /**
     * Built from this circle's id and the whole CircleEntity; null after the no-argument and
     * id-only constructors.
     */
    private CircleFeaturesRealm features;

    /**
     * Non-null after the entity constructor, even for a circle with no members; null after the
     * other two constructors.
     */
    private RealmList<MemberRealm> members;

    public String getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public CircleTypeRealm getType() {
        return realmGet$type();
    }

    public int getUnreadMessages() {
        return realmGet$unreadMessages();
    }

    public int getUnreadNotifications() {
        return realmGet$unreadNotifications();
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public CircleFeaturesRealm getFeatures() {
        return realmGet$features();
    }

    public RealmList<MemberRealm> getMembers() {
        return realmGet$members();
    }

    public CircleRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only the id, so name, type, features and members stay null and the counters and
     * createdAt stay zero.
     */
    public CircleRealm(String id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
    }

    public CircleRealm(CircleEntity circleEntity) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(circleEntity.getId().toString());
        realmSet$name(circleEntity.getName());
        // A null type falls back to BASIC, so a circle built from an entity always has a type
        // object; realmGet$id() is read back here and relies on the id set two lines above.
        // Example: id c1 with no type gives CircleTypeRealm(c1, BASIC), which stores BASIC.
        realmSet$type((circleEntity.getType() != null) ? new CircleTypeRealm(realmGet$id(), circleEntity.getType()) : new CircleTypeRealm(realmGet$id(), CircleType.BASIC));
        realmSet$unreadMessages(circleEntity.getUnreadMessages());
        realmSet$unreadNotifications(circleEntity.getUnreadNotifications());
        realmSet$createdAt(circleEntity.getCreatedAt());
        realmSet$features(new CircleFeaturesRealm(realmGet$id(), circleEntity));

        // The list is created before the null check, so getMembers() returns an empty list rather
        // than null when the entity has no members; items are added through realmGet$members() so
        // they go into whichever list the accessor returns.
        realmSet$members(new RealmList<MemberRealm>());
        if (circleEntity.getMembers() != null) {
            for (MemberEntity memberEntity : circleEntity.getMembers()) {
                realmGet$members().add(new MemberRealm(memberEntity));
            }
        }
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public CircleFeaturesRealm realmGet$features() {
        return features;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList<MemberRealm> realmGet$members() {
        return members;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public CircleTypeRealm realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$unreadMessages() {
        return unreadMessages;
    }

    @Override
    public int realmGet$unreadNotifications() {
        return unreadNotifications;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$features(CircleFeaturesRealm features) {
        this.features = features;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$members(RealmList<MemberRealm> members) {
        this.members = members;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$type(CircleTypeRealm type) {
        this.type = type;
    }

    @Override
    public void realmSet$unreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    @Override
    public void realmSet$unreadNotifications(int unreadNotifications) {
        this.unreadNotifications = unreadNotifications;
    }
}
