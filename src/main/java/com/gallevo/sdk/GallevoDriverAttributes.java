package com.gallevo.sdk;

import android.text.TextUtils;

import com.gallevo.sdk.utilities.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver Class describes the driver's descriptive attributes like
 * phone number, email address, etc.
 */
public class GallevoDriverAttributes {
    /**
     * Built-in fields and custom attributes share one map. numCustomAttributes counts only the
     * keys added through setCustomAttribute.
     */
    private HashMap<String, String> attributes;
    private int numCustomAttributes;

    /**
     * Creates an empty set driver attributes.
     */
    public GallevoDriverAttributes(){
        this.attributes = new HashMap<>();
        this.numCustomAttributes = 0;
    }

    /**
     * This reads the form written by toJson: the custom count plus a nested map of all attributes.
     * The count is restored as stored, not recomputed from the keys.
     */
    public GallevoDriverAttributes(JSONObject attributes) throws JSONException {
        numCustomAttributes = attributes.getInt("numCustomAttributes");
        this.attributes = new HashMap<>();

        JSONObject keyValueAttrs = attributes.getJSONObject("attributes");
        Iterator keyIter = keyValueAttrs.keys();

        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            String value = keyValueAttrs.getString(key);
            this.attributes.put(key, value);
        }
    }

    /**
     * Sets the first name.
     *
     * @param firstName The first name. It is truncated to 64 characters.
     */
    public void setFirstName(String firstName) {
        this.attributes.put("FirstName", truncateTo64(firstName));
    }

    /**
     * Sets the last name.
     *
     * @param lastName The last name. It is truncated to 64 characters.
     */
    public void setLastName(String lastName) {
        this.attributes.put("LastName", truncateTo64(lastName));
    }

    /**
     * Sets the email address.
     *
     * @param email The email address. It is truncated to 64 characters.
     */
    public void setEmail(String email) {
        this.attributes.put("Email", truncateTo64(email));
    }

    /**
     * Sets the driver group.
     *
     * @param group A group the driver is associated with. It is truncated to 64 characters.
     */
    public void setGroup(String group) {
        this.attributes.put("Group", truncateTo64(group));
    }

    /**
     * Sets the phone number. A "+" is prepended to the stored value.
     *
     * @param phone Driver's phone number in the format CountryCode-AreaCode-Number. Maximum of 20
     *                    digits.
     * @throws IllegalArgumentException if number exceeds allowed length or contains
     *                                  non-numeric characters.
     */
    public void setPhoneNumber(String phone) {
        // Only digits are accepted, at most 20 of them. For example, "12345" is stored as
        // "+12345". The longest allowed value is 21 characters, so the 64-character truncation
        // never shortens it.
        if (!TextUtils.isDigitsOnly(phone) || phone.length() > 20) {
            throw new IllegalArgumentException(
                    "Number " + phone + " exceeds length/contains non-numeric characters.");
        }
        this.attributes.put("Phone",
                truncateTo64("+" + phone)
        );
    }

    /**
     * Sets the starting date of the driver.
     *
     * @param date Date from which the driver started driving.
     */
    public void setDriverStartDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale, so getDriverStartDate can
        // parse the value back with the same pattern. The result is always 10 characters.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Object) date);
        this.attributes.put("StartDate", truncateTo64(dateStr));
    }

    /**
     * Sets an additional custom attribute for the driver. You can call this method up to four
     * times to set four custom attributes.
     *
     * @param key Key value for the attribute. It is truncated to 64 characters.
     * @param value Value of the attribute. It is truncated to 1024 characters.
     * @throws IllegalStateException if there are already 4 custom attributes set.
     */
    public void setCustomAttribute(String key, String value) {
        // A key already present after truncation to 64 characters is overwritten without using one
        // of the four slots. Only new keys count toward the limit. Two keys that share their first
        // 64 characters map to the same entry.
        if (this.attributes.containsKey(truncateTo64(key))) {
            this.attributes.put(truncateTo64(key), truncateTo1024(value));
        } else if (this.numCustomAttributes < 4) {
            this.attributes.put(truncateTo64(key), truncateTo1024(value));
            this.numCustomAttributes++;
        } else {
            throw new IllegalStateException("4 Custom attributes already specified." +
                    " More attributes cannot be specified at this point.");
        }
    }

    /**
     * Gets the first name of the driver.
     *
     * @return First name of the driver.
     */
    public String getFirstName() {
        return this.attributes.get("FirstName");
    }

    /**
     * Gets the last name of the driver.
     *
     * @return Last name of the driver.
     */
    public String getLastName() {
        return this.attributes.get("LastName");
    }

    /**
     * Gets the email address of the driver.
     *
     * @return Email address of the driver.
     */
    public String getEmail() {
        return this.attributes.get("Email");
    }

    /**
     * Gets the group of the driver.
     *
     * @return Group of the driver.
     */
    public String getGroup() {
        return this.attributes.get("Group");
    }

    /**
     * Gets the phone number of the driver.
     *
     * @return Phone number of the driver with country code and area code.
     */
    public String getPhoneNumber() {
        return this.attributes.get("Phone");
    }

    /**
     * Gets the start date of the driver.
     *
     * @return Start date of the driver.
     */
    public Date getDriverStartDate() {
        String value = this.attributes.get("StartDate");
        Date date = null;
        if (value != null) {
            try {
                // An unparseable stored value yields null, the same result as an unset one.
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
            } catch (ParseException e) {
                // Nothing to be done here
            }
        }
        return date;
    }

    /**
     * Gets the value of the custom attribute corresponding to the key provided
     *
     * @param key Key for the custom attribute required.
     * @return Value of the custom attribute.
     */
    public String getCustomAttribute(String key) {
        return this.attributes.get(key);
    }

    /**
     * Serializes the driver attributes for upload.
     * @return JSON string of the driver attributes, or null on error
     */
    public String getJsonForUpload() {
        // This builds a flat key/value object without the custom count, unlike toJson. It returns
        // null if a put fails.
        String attributesStr = null;
        try {
            JSONObject jsonObject = new JSONObject();

            for (String key : this.attributes.keySet()) {
                jsonObject.put(key, this.attributes.get(key));
            }

            attributesStr = jsonObject.toString();
        } catch (JSONException e) {
            Logger.log("GallevoDriverAttributes.getAttributesJsonString() error: %s", e.getMessage());
        }

        return attributesStr;
    }

    public JSONObject toJson() {
        JSONObject returnJSONObject = new JSONObject();
        try {
            // The count is saved so that the limit of four survives a round trip through JSON.
            returnJSONObject.put("numCustomAttributes", this.numCustomAttributes);
            JSONObject keyValueAttrs = new JSONObject();
            for (String key : this.attributes.keySet()) {
                keyValueAttrs.put(key, this.attributes.get(key));
            }
            returnJSONObject.put("attributes", keyValueAttrs);
        } catch (JSONException e) {
            Logger.log("GallevoDriverAttributes.toJson() error: %s", e.getMessage());
            returnJSONObject = null;
        }

        return returnJSONObject;
    }

    @Override
    public boolean equals(Object thatObj) {
        if (thatObj instanceof GallevoDriverAttributes) {
            GallevoDriverAttributes that = (GallevoDriverAttributes) thatObj;
            return this.attributes.equals(that.attributes) &&
                    this.numCustomAttributes == that.numCustomAttributes;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals, which compares the same two fields.
        return this.attributes.hashCode() ^ this.numCustomAttributes;
    }

    /**
     * A null argument throws NullPointerException. Strings of 64 characters or fewer come back
     * whole.
     */
    private static String truncateTo64(String s) {
        return s.substring(0, Math.min(s.length(), 64));
    }

    private static String truncateTo1024(String s) {
        return s.substring(0, Math.min(s.length(), 1024));
    }

    /**
     * toString yields the numeric value as text, which is what setServiceLevel stores under
     * "Priority". For example, LEVEL_1 is stored as "1".
     */
    public enum ServiceLevel {
        LEVEL_DEFAULT(0), LEVEL_1(1);

        private int value;

        ServiceLevel(int value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            Integer integer = new Integer(this.value);
            return integer.toString();
        }
    }

    public void setServiceLevel(final ServiceLevel serviceLevel) {
        this.attributes.put("Priority", serviceLevel.toString());
    }

    public ServiceLevel getServiceLevel() {
        String valueStr = this.attributes.get("Priority");
        ServiceLevel level = ServiceLevel.LEVEL_DEFAULT;
        if (valueStr == null) {
            return level;
        }

        // A non-numeric stored value throws NumberFormatException. Any number other than 0 or 1
        // falls back to LEVEL_DEFAULT.
        Integer value = new Integer(valueStr);
        switch (value) {
            case 0:
                level = ServiceLevel.LEVEL_DEFAULT;
                break;
            case 1:
                level = ServiceLevel.LEVEL_1;
                break;
            default:
                level = ServiceLevel.LEVEL_DEFAULT;
                break;
        }

        return level;
    }

}
