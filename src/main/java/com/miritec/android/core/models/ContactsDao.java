package com.miritec.android.core.models;

import java.util.HashMap;

/**
 * ContactsDao interface - Data Access Object for Contacts.
 * <p/>
 * Contacts Data must adhere to the key-value structure below:
 * <key, value>
 * <String key, ContactInfo Object<RecommenderContactInfo>>
 */
public interface ContactsDao {

    /**
     * Calculates recommendations based on the available contacts data.
     * @param contacts The contacts data.
     */
    public void calculateRecommendations(HashMap<String, RecommenderContactInfo> contacts);

    /**
     * Gets the contacts data.
     * @param isPhoneAuthorized Whether access to the contacts has been authorized.
     * @return The HashMap representing the contacts data.
     */
    public HashMap<String, RecommenderContactInfo> getContacts(boolean isPhoneAuthorized);
}
