/*
 * Stores one member as a Realm object, built from a MemberEntity. The entity's id supplies three
 * strings: its toString as id, its value as meberId and its circle id. Features, communications,
 * issues, location and properties become nested Realm objects, and each nested object except the
 * communications list is keyed by the same id. Every read and write goes through the realmGet$ and
 * realmSet$ accessors so an overriding subclass sees them.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;
import io.realm.MemberRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

public class MemberRealm extends RealmObject implements MemberRealmRealmProxyInterface {
    private String circleId;
    private long createdAt;
    /**
     * Holds getId().getValue() from the entity, whereas id holds getId().toString().
     */
    private String meberId;
    private String firstName;
    private String lastName;
    private String loginEmail;
    private String loginPhone;
    /**
     * Full id string from the entity's id; the nested features, issues, location and properties
     * objects reuse it as their own key.
     */
    private String id;
    private String avatar;
    private boolean isAdmin;
    private MemberFeaturesRealm features;
    private int position;
    private MemberPropertiesRealm properties;
    /**
     * Null when the entity has no communications; otherwise built by
     * MemberCommunicationRealm.toRealm.
     */
    private RealmList<MemberCommunicationRealm> communications;
    private MemberIssuesRealm issues;
    private MemberLocationRealm location;

    /**
     * Each getter delegates to the matching realmGet$ accessor so an overriding proxy supplies the
     * value.
     */
    public String getId() {
        return this.realmGet$id();
    }

    public String getCircleId() {
        return this.realmGet$circleId();
    }

    public String getMeberId() {
        return this.realmGet$meberId();
    }

    public String getFirstName() {
        return this.realmGet$firstName();
    }

    public String getLastName() {
        return this.realmGet$lastName();
    }

    public String getLoginEmail() {
        return this.realmGet$loginEmail();
    }

    public String getLoginPhone() {
        return this.realmGet$loginPhone();
    }

    public String getAvatar() {
        return this.realmGet$avatar();
    }

    public boolean isAdmin() {
        return this.realmGet$isAdmin();
    }

    public MemberFeaturesRealm getFeatures() {
        return this.realmGet$features();
    }

    public RealmList<MemberCommunicationRealm> getCommunications() {
        return this.realmGet$communications();
    }

    public MemberIssuesRealm getIssues() {
        return this.realmGet$issues();
    }

    public MemberPropertiesRealm getProperties() {
        return this.realmGet$properties();
    }

    public MemberLocationRealm getLocation() {
        return this.realmGet$location();
    }

    public int getPosition() {
        return this.realmGet$position();
    }

    public long getCreatedAt() {
        return this.realmGet$createdAt();
    }

    public MemberRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only the id; every other value keeps its default, with the nested objects null.
     */
    public MemberRealm(final String id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(id);
    }

    /**
     * memberEntity and its getId() must be non-null, or NullPointerException is thrown before
     * anything else is set.
     */
    public MemberRealm(final MemberEntity memberEntity) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The id must be set before the nested objects below, because each of them is built with
        // this.realmGet$id() as its key.
        this.realmSet$id(memberEntity.getId().toString());
        this.realmSet$meberId(memberEntity.getId().getValue());
        this.realmSet$circleId(memberEntity.getId().getCircleId());
        this.realmSet$firstName(memberEntity.getFirstName());
        this.realmSet$lastName(memberEntity.getLastName());
        this.realmSet$loginEmail(memberEntity.getLoginEmail());
        this.realmSet$loginPhone(memberEntity.getLoginPhone());
        this.realmSet$avatar(memberEntity.getAvatar());
        this.realmSet$isAdmin(memberEntity.isAdmin());
        // Each optional part is checked for null; a missing part stores null here instead of an
        // empty object.
        if (memberEntity.getFeatures() != null) {
            this.realmSet$features(new MemberFeaturesRealm(this.realmGet$id(), memberEntity.getFeatures()));
        }
        else {
            this.realmSet$features(null);
        }
        if (memberEntity.getCommunications() != null) {
            this.realmSet$communications(MemberCommunicationRealm.toRealm(memberEntity.getCommunications()));
        }
        else {
            this.realmSet$communications(null);
        }
        if (memberEntity.getIssues() != null) {
            this.realmSet$issues(new MemberIssuesRealm(this.realmGet$id(), memberEntity.getIssues()));
        }
        else {
            this.realmSet$issues(null);
        }
        if (memberEntity.getLocation() != null) {
            // MemberLocationRealm throws NullPointerException if the location's rgc state is null,
            // which aborts this constructor part-way through.
            this.realmSet$location(new MemberLocationRealm(this.realmGet$id(), memberEntity.getLocation()));
        }
        else {
            this.realmSet$location(null);
        }
        if (memberEntity.getProperties() != null) {
            this.realmSet$properties(new MemberPropertiesRealm(this.realmGet$id(), memberEntity.getProperties()));
        }
        else {
            this.realmSet$properties(null);
        }
        // Position and creation time are copied last and do not depend on the nested objects.
        this.realmSet$position(memberEntity.getPosition());
        this.realmSet$createdAt(memberEntity.getCreatedAt());
    }

    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public String realmGet$circleId() {
        return this.circleId;
    }

    /**
     * Returns the raw RealmList type; the public getter exposes it as
     * RealmList<MemberCommunicationRealm>.
     */
    @Override
    public RealmList realmGet$communications() {
        return this.communications;
    }

    @Override
    public long realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public MemberFeaturesRealm realmGet$features() {
        return this.features;
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isAdmin() {
        return this.isAdmin;
    }

    @Override
    public MemberIssuesRealm realmGet$issues() {
        return this.issues;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public MemberLocationRealm realmGet$location() {
        return this.location;
    }

    @Override
    public String realmGet$loginEmail() {
        return this.loginEmail;
    }

    @Override
    public String realmGet$loginPhone() {
        return this.loginPhone;
    }

    @Override
    public String realmGet$meberId() {
        return this.meberId;
    }

    @Override
    public int realmGet$position() {
        return this.position;
    }

    @Override
    public MemberPropertiesRealm realmGet$properties() {
        return this.properties;
    }

    /**
     * The realmSet$ accessors assign the plain fields without validation; null is accepted for
     * every object reference.
     */
    @Override
    public void realmSet$avatar(final String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$circleId(final String circleId) {
        this.circleId = circleId;
    }

    @Override
    public void realmSet$communications(final RealmList communications) {
        this.communications = communications;
    }

    @Override
    public void realmSet$createdAt(final long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$features(final MemberFeaturesRealm features) {
        this.features = features;
    }

    @Override
    public void realmSet$firstName(final String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$id(final String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isAdmin(final boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public void realmSet$issues(final MemberIssuesRealm issues) {
        this.issues = issues;
    }

    @Override
    public void realmSet$lastName(final String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$location(final MemberLocationRealm location) {
        this.location = location;
    }

    @Override
    public void realmSet$loginEmail(final String loginEmail) {
        this.loginEmail = loginEmail;
    }

    @Override
    public void realmSet$loginPhone(final String loginPhone) {
        this.loginPhone = loginPhone;
    }

    @Override
    public void realmSet$meberId(final String meberId) {
        this.meberId = meberId;
    }

    @Override
    public void realmSet$position(final int position) {
        this.position = position;
    }

    @Override
    public void realmSet$properties(final MemberPropertiesRealm properties) {
        this.properties = properties;
    }
}
