/*
 * Stores one phone number or email of an emergency contact as a Realm object, built only from an
 * EmergencyContactEntity.ContactInfo through toRealm and read back through the plain getters. Each
 * field is reached through a realmGet$/realmSet$ pair so that a Realm-managed proxy subclass can
 * override the accessors and serve stored data instead of the Java fields.
 */
package com.miritec.safety.model_store.emergency_contacts;

import android.text.TextUtils;

import com.miritec.utils360.error_handling.Preconditions;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ContactInfoRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class ContactInfoRealm extends RealmObject implements ContactInfoRealmRealmProxyInterface {
    private String id;
    private String contact;
    private String type;
    private String countryCode;

    public ContactInfoRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies the three values and requires a non-null contact. It then derives id as
     * type/countryCode/contact, using "none" for an empty type or country code; for example, type
     * null, country code "44" and contact "555" give "none/44/555". No object context is injected
     * here, unlike in the public constructor.
     */
    private ContactInfoRealm(EmergencyContactEntity.ContactInfo contactInfo) {
        this.realmSet$contact(contactInfo.getContact());
        this.realmSet$type(contactInfo.getType());
        this.realmSet$countryCode(contactInfo.getCountryCode());
        Preconditions.checkNotNull(this.realmGet$contact());
        // Id has the form type/countryCode/contact
        this.realmSet$id(new StringBuilder().append(TextUtils.isEmpty(this.realmGet$type()) ? "none" : this.realmGet$type()).append("/")
                .append(TextUtils.isEmpty(this.realmGet$countryCode()) ? "none" : this.realmGet$countryCode()).append("/")
                .append(TextUtils.isEmpty(this.realmGet$contact()) ? "" : this.realmGet$contact()).toString());
    }

    public String getContact() {
        return this.realmGet$contact();
    }

    public String getType() {
        return this.realmGet$type();
    }

    public String getCountryCode() {
        return this.realmGet$countryCode();
    }

    /**
     * Builds an unmanaged list with one new object per input, in input order. A null list throws,
     * and any element with a null contact fails the constructor's check.
     */
    static RealmList<ContactInfoRealm> toRealm(List<EmergencyContactEntity.ContactInfo> contactInfoList) {
        final RealmList<ContactInfoRealm> realmList = new RealmList<>();
        for (EmergencyContactEntity.ContactInfo station : contactInfoList) {
            ContactInfoRealm contactInfoRealm = new ContactInfoRealm(station);
            realmList.add(contactInfoRealm);
        }
        return realmList;
    }

    @Override
    public String realmGet$contact() {
        return this.contact;
    }

    @Override
    public String realmGet$countryCode() {
        return this.countryCode;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$contact(String contact) {
        this.contact = contact;
    }

    @Override
    public void realmSet$countryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
