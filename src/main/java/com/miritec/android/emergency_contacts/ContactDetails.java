/*
 * Holds one emergency contact's fields, built from one of three sources: a local database row read
 * by fixed column position, a contact object from the platform's JSON response, or values picked
 * from the device's contacts. Phone numbers and emails are kept as JSON arrays, not parsed into
 * lists. After construction only the server id can change, through setServerId, which the sync
 * service calls once the platform has created the contact.
 */
package com.miritec.android.emergency_contacts;

import android.database.Cursor;

import com.miritec.android.shared.utils.L360Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetails {

    // Fields supported by server
    private String serverId;
    private String firstName;
    private String lastName;
    private JSONArray phoneNumbers;
    private JSONArray emails;
    private String avatar;
    /**
     * Defaults to 0 when the column or key is null and in the picker constructor; nothing else
     * here gives it meaning.
     */
    private int accepted;

    /**
     * Device contact lookup key, used later to find the contact's photo. It is filled from the
     * cursor or the picker constructor; the JSON constructor leaves it and urlKey null.
     */
    private String lookupKey;
    private String urlKey;

    /**
     * Reads columns by position: 1 server id, 4 first name, 5 last name, 6 phones JSON, 7 emails
     * JSON, 8 avatar, 9 accepted, 10 lookup key, 11 url key. Column 0, the row id, is read by
     * callers and not kept here.
     */
    public ContactDetails(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("cursor cannot be null");
        }
        String phones;
        String mails;
        serverId = cursor.getString(1);
        firstName = (cursor.isNull(4)) ? null : cursor.getString(4);
        lastName = (cursor.isNull(5)) ? null : cursor.getString(5);
        phones = (cursor.isNull(6)) ? null : cursor.getString(6);

        // A malformed phones string is logged and the field stays null, so a bad row never makes
        // this constructor throw.
        if (phones != null) {
            try {
                phoneNumbers = new JSONArray(phones);
            } catch (JSONException e) {
                L360Log.logError("ContactDetails", "Exception in converting string to json array!");
            }
        }

        mails = (cursor.isNull(7)) ? null : cursor.getString(7);

        if (mails != null) {
            try {
                emails = new JSONArray(mails);
            } catch (JSONException e) {
                L360Log.logError("ContactDetails", "Exception in converting string to json array!");
            }
        }

        avatar = (cursor.isNull(8)) ? null : cursor.getString(8);
        accepted = (cursor.isNull(9)) ? 0 : cursor.getInt(9);
        lookupKey = (cursor.isNull(10)) ? null : cursor.getString(10);
        urlKey = (cursor.isNull(11)) ? null : cursor.getString(11);
    }

    /**
     * Only "id" is required; its absence throws JSONException. Every other key may be missing or
     * JSON null and maps to null, or 0 for accepted.
     */
    public ContactDetails(JSONObject contactObj) throws JSONException {
        if (contactObj == null) {
            throw new IllegalArgumentException("contactObj (JSONOobject) cannot be null");
        }
        // required fields
        serverId = contactObj.getString("id");

        // optional fields
        firstName = (contactObj.isNull("firstName")) ? null : contactObj.getString("firstName");
        lastName = (contactObj.isNull("lastName")) ? null : contactObj.getString("lastName");
        phoneNumbers = (contactObj.isNull("phoneNumbers")) ? null : contactObj.getJSONArray("phoneNumbers");
        emails = (contactObj.isNull("emails")) ? null : contactObj.getJSONArray("emails");
        avatar = (contactObj.isNull("avatar")) ? null : contactObj.getString("avatar");
        accepted = (contactObj.isNull("accepted")) ? 0 : contactObj.getInt("accepted");
    }

    /**
     * serverId stays null here, which is what marks the contact as not yet created on the server.
     */
    public ContactDetails(String first, String last, JSONArray phoneNumbers,
                          JSONArray emails, String avatar, String lookupKey , String urlKey) {
        firstName = first;
        lastName = last;
        this.phoneNumbers = phoneNumbers;
        this.emails = emails;
        this.avatar = avatar;
        this.lookupKey = lookupKey;
        accepted = 0;
        this.urlKey = urlKey;
    }

    public String getServerId() {
        return serverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public JSONArray getPhoneNumbers() {
        return phoneNumbers;
    }

    public JSONArray getEmails() {
        return emails;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAccepted() {
        return accepted;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // lookupKey and urlKey are left out. An empty contact prints as "[null, null, null, null,
        // null, null, 0, ]".
        return "[" + serverId + ", "
                + firstName + ", "
                + lastName + ", "
                + ((phoneNumbers != null) ? phoneNumbers.toString() : null) + ", "
                + ((emails != null) ? emails.toString() : null) + ", "
                + ((avatar != null) ? avatar : null) + ", "
                + accepted
                + ", ]";
    }
}
