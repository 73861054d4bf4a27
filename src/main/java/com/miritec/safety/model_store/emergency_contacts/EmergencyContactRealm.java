/*
 * Realm row for an emergency contact, built from an EmergencyContactEntity and read back by
 * EmergencyContactEntity's Realm constructor through the public getters. Every getter goes through
 * a realmGet$ method and every write through realmSet$, so a Realm-managed proxy subclass can
 * override them and serve stored values. On an unmanaged instance these methods simply read and
 * write the fields. Contact entries are kept as RealmLists of ContactInfoRealm, and the contact's
 * id and circle id are stored in separate string columns.
 */
package com.miritec.safety.model_store.emergency_contacts;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.EmergencyContactRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class EmergencyContactRealm extends RealmObject implements EmergencyContactRealmRealmProxyInterface {
    private String id;
    private String circleId;
    private String firstName;
    private String lastName;
    private String avatar;
    private String url;
    private int accepted;
    /**
     * Null and empty are distinct here: a null list on the entity is stored as null, not as an
     * empty list.
     */
    private RealmList<ContactInfoRealm> phoneNumbers;
    private RealmList<ContactInfoRealm> emails;
    private String ownerId;

    /**
     * Realm needs this no-argument constructor; when the instance is a generated proxy, the object
     * context must be attached before any accessor runs.
     */
    public EmergencyContactRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every entity field except urlKey, which has no column. The id column takes the string
     * form of the identifier, and the circle goes to its own column.
     */
    protected EmergencyContactRealm(EmergencyContactEntity emergencyContact) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(emergencyContact.getId().toString());
        this.realmSet$circleId(emergencyContact.getId().getCircleId());
        this.realmSet$firstName(emergencyContact.getFirstName());
        this.realmSet$lastName(emergencyContact.getLastName());
        this.realmSet$avatar(emergencyContact.getAvatar());
        this.realmSet$url(emergencyContact.getUrl());
        this.realmSet$accepted(emergencyContact.getAccepted());
        // Each list is converted only when present, because ContactInfoRealm.toRealm would fail on
        // null; each converted entry gets its own derived id.
        if (emergencyContact.getPhoneNumbers() == null) {
            this.realmSet$phoneNumbers(null);
        } else {
            this.realmSet$phoneNumbers(ContactInfoRealm.toRealm(emergencyContact.getPhoneNumbers()));
        }
        if (emergencyContact.getEmails() == null) {
            this.realmSet$emails(null);
        } else {
            this.realmSet$emails(ContactInfoRealm.toRealm(emergencyContact.getEmails()));
        }
        this.realmSet$ownerId(emergencyContact.getOwnerId());
    }

    public String getId() {
        return this.realmGet$id();
    }

    public String getCircleId() {
        return this.realmGet$circleId();
    }

    public String getFirstName() {
        return this.realmGet$firstName();
    }

    public String getLastName() {
        return this.realmGet$lastName();
    }

    public String getAvatar() {
        return this.realmGet$avatar();
    }

    public String getUrl() {
        return this.realmGet$url();
    }

    public int getAccepted() {
        return this.realmGet$accepted();
    }

    public RealmList<ContactInfoRealm> getPhoneNumbers() {
        return this.realmGet$phoneNumbers();
    }

    public RealmList<ContactInfoRealm> getEmails() {
        return this.realmGet$emails();
    }

    public String getOwnerId() {
        return this.realmGet$ownerId();
    }

    /**
     * Accessors required by the Realm proxy interface. The list accessors use the raw RealmList
     * type, so the element type is kept only by the typed getters above.
     */
    @Override
    public int realmGet$accepted() {
        return this.accepted;
    }

    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public String realmGet$circleId() {
        return this.circleId;
    }

    @Override
    public RealmList realmGet$emails() {
        return this.emails;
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
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public String realmGet$ownerId() {
        return this.ownerId;
    }

    @Override
    public RealmList realmGet$phoneNumbers() {
        return this.phoneNumbers;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public void realmSet$accepted(int accepted) {
        this.accepted = accepted;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$circleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public void realmSet$emails(RealmList emails) {
        this.emails = emails;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$ownerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void realmSet$phoneNumbers(RealmList phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
