/*
 * Holds one emergency contact as the app sees it: names, avatar, url, acceptance state, phone and
 * email lists, url key and owner, keyed by an EmergencyContactId. Gson fills it from server JSON
 * using the SerializedName keys, and the remote store writes parts of it back as request JSON.
 * EmergencyContactRealm copies it to and from local storage. Contact entries travel as the nested
 * ContactInfo, which ContactInfoRealm mirrors for Realm.
 */
package com.miritec.safety.model_store.emergency_contacts;

import com.google.gson.annotations.SerializedName;
import com.miritec.model_store.base.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactEntity extends Entity<EmergencyContactId> {
    /**
     * STATUS_DEFAULT and STATUS_PENDING share the value 0, so a contact built with the default
     * status reads as pending; only 1 counts as accepted.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPTED = 1;
    /**
     * Key names used in server JSON; the remote store reads the single-contact and list responses
     * through the emergencyContact and emergencyContacts keys.
     */
    public static final String JSON_TAG_OWNER_ID = "ownerId";
    public static final String JSON_TAG_EMERGENCY_CONTACT = "emergencyContact";
    public static final String JSON_TAG_EMERGENCY_CONTACTS = "emergencyContacts";
    public static final String JSON_TAG_PHONE_NUMBERS = "phoneNumbers";
    public static final String JSON_TAG_URL_KEY = "urlKey";
    public static final String JSON_TAG_FIRST_NAME = "firstName";
    public static final String JSON_TAG_LAST_NAME = "lastName";
    public static final String JSON_TAG_EMAILS = "emails";
    public static final String JSON_TAG_AVATAR = "avatar";
    public static final String JSON_TAG_URL = "url";
    public static final String JSON_TAG_ACCEPTED = "accepted";
    public static final String JSON_TAG_EMAIL = "email";
    public static final String JSON_TAG_PHONE = "phone";
    public static final String JSON_TAG_COUNTRY_CODE = "countryCode";
    public static final String JSON_TAG_TYPE = "type";
    public static final String JSON_TAG_ID = "id";
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("avatar")
    private final String avatar;
    @SerializedName("url")
    private String url;
    @SerializedName("accepted")
    private final int accepted;
    @SerializedName("phoneNumbers")
    private final List<ContactInfo> phoneNumbers;
    @SerializedName("emails")
    private final List<ContactInfo> emails;
    /**
     * With no SerializedName, Gson matches this field under its own name. EmergencyContactRealm
     * has no column for it, so it is lost on a round trip through the local store.
     */
    private String urlKey;
    @SerializedName("ownerId")
    private final String ownerId;

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EmergencyContactEntity(EmergencyContactId emergencyContactId, String firstName, String lastName, String avatar,
                                  String url, int accepted, List<ContactInfo> phoneNumbers, List<ContactInfo> emails, String urlKey,
                                  String ownerId) {
        super(emergencyContactId);
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.url = url;
        this.accepted = accepted;
        this.phoneNumbers = phoneNumbers;
        this.emails = emails;
        this.urlKey = urlKey;
        this.ownerId = ownerId;
    }

    /**
     * Builds a new contact for creation with an empty id and circle, one phone entry typed "phone"
     * and one email entry typed "email". Both entries carry the country code as a string, so 44
     * becomes "44".
     */
    public EmergencyContactEntity(String firstName, String lastName, String phoneNumber,
                                  int countryCode, String emailAddress, String personalKey, String ownerId) {
        this(new EmergencyContactId("", ""), firstName, lastName, null, null,
                STATUS_DEFAULT, new ArrayList<>(1), new ArrayList<>(1), personalKey, ownerId);
        phoneNumbers.add(new EmergencyContactEntity.ContactInfo(phoneNumber, "phone", Integer.toString(countryCode)));
        emails.add(new EmergencyContactEntity.ContactInfo(emailAddress, "email", Integer.toString(countryCode)));
    }

    /**
     * Builds a contact with one phone entry of null type, no email list (null rather than empty)
     * and no url key; accepted is taken as given instead of the default.
     */
    public EmergencyContactEntity(String firstName, String lastName, String phoneNumber,
                                  int countryCode, int accepted, String ownerId) {
        this(new EmergencyContactId("", ""), firstName, lastName, null, null,
                accepted, new ArrayList<>(1), null, null, ownerId);
        phoneNumbers.add(new EmergencyContactEntity.ContactInfo(phoneNumber, null, Integer.toString(countryCode)));
    }

    /**
     * Rebuilds from a Realm row, taking the id and circle from their own columns. A null list
     * stays null instead of becoming empty, so callers must check both lists for null. urlKey is
     * left null because the row does not store it.
     */
    protected EmergencyContactEntity(EmergencyContactRealm emergencyContactRealm) {
        super(new EmergencyContactId(emergencyContactRealm.getId(), emergencyContactRealm.getCircleId()));
        this.firstName = emergencyContactRealm.getFirstName();
        this.lastName = emergencyContactRealm.getLastName();
        this.avatar = emergencyContactRealm.getAvatar();
        this.url = emergencyContactRealm.getUrl();
        this.accepted = emergencyContactRealm.getAccepted();
        if (emergencyContactRealm.getPhoneNumbers() == null) {
            this.phoneNumbers = null;
        } else {
            this.phoneNumbers = EmergencyContactEntity.ContactInfo.fromRealm(emergencyContactRealm.getPhoneNumbers());
        }
        if (emergencyContactRealm.getEmails() == null) {
            this.emails = null;
        } else {
            this.emails = EmergencyContactEntity.ContactInfo.fromRealm(emergencyContactRealm.getEmails());
        }
        this.ownerId = emergencyContactRealm.getOwnerId();
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getUrl() {
        return this.url;
    }

    public int getAccepted() {
        return this.accepted;
    }

    public List<ContactInfo> getPhoneNumbers() {
        return this.phoneNumbers;
    }

    public List<ContactInfo> getEmails() {
        return this.emails;
    }

    public String getUrlKey() {
        return this.urlKey;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    /**
     * Gson writes contact under the key "phone" and reads it from either "phone" or "email", so
     * the same class parses both phone and email entries.
     */
    public static class ContactInfo {
        @SerializedName(value = "phone", alternate = "email")
        private final String contact;
        @SerializedName("type")
        private final String type;
        @SerializedName("countryCode")
        private final String countryCode;

        public ContactInfo(String contact, String type, String countryCode) {
            this.contact = contact;
            this.type = type;
            this.countryCode = countryCode;
        }

        public ContactInfo(ContactInfoRealm realm) {
            this.contact = realm.getContact();
            this.type = realm.getType();
            this.countryCode = realm.getCountryCode();
        }

        /**
         * Converts each Realm entry in list order. The argument must not be null, since its size
         * is read first, which is why callers test for null before calling.
         */
        private static List<ContactInfo> fromRealm(List<ContactInfoRealm> realms) {
            List<ContactInfo> infos = new ArrayList<>(realms.size());
            for (ContactInfoRealm realm : realms) {
                infos.add(new ContactInfo(realm));
            }
            return infos;
        }

        public String getContact() {
            return this.contact;
        }

        public String getType() {
            return this.type;
        }

        public String getCountryCode() {
            return this.countryCode;
        }
    }
}
