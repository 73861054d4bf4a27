/*
 * Reads one contact's email addresses and phone numbers from the Android contacts provider's Data
 * table by lookup key, and returns them either as JSON arrays or as plain string lists. A phone
 * number is kept only when I18nPhoneUtils parses it into a number that has both a country code and
 * a national number. The JSON objects written by getPhonesJson and getEmailsJson use the
 * "phone"/"countryCode" and "email" keys that parsePhonesJson and parseEmailsJson read back into
 * strings. The class also builds random alphanumeric strings and finds a photo URI by probing up
 * to three candidates with Picasso. All members are static and share no mutable state.
 */
package com.miritec.android.emergency_contacts.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils {

    // need to fetch data from: Data:CONTENT_URI
    public static JSONArray getEmailsJson(Context context, String contactLookup) {
        // Null arguments are rejected here, before any query runs.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(contactLookup);
        JSONArray emailsJsonArray = new JSONArray();
        ContentResolver cr = context.getContentResolver();
        // Selects only the email rows of the contact with this lookup key. Projection index 0 is
        // DATA1, which holds the address, and index 1 is DATA2, which holds the type code; the
        // loop below reads them by those positions.
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DATA1, ContactsContract.Data.DATA2},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, contactLookup},
                null);

        // Adds one JSON object per row. A row that fails to serialize is logged and skipped, so
        // the array can be shorter than the row count.
        while (cursor.moveToNext()) {
            String email = cursor.getString(0);
            int type = cursor.getInt(1);
            // using 'unknown' for unknown value
            String typeLabel = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, "unknown");
            JSONObject emailJson = new JSONObject();
            try {
                emailJson.put("email", email);
                emailJson.put("type", typeLabel);
                emailsJsonArray.put(emailJson);
            } catch (JSONException e) {
                L360Log.logError("ContactUtils", "Error putting email value to JSONObject: " + e.toString());
            }
            String retEmail = "    Email: " + email + " Type: " + cursor.getString(1);
        }
        // Closed only after every row has been read, because the loop reads through this cursor
        // until then.
        cursor.close();

        return emailsJsonArray;
    }

    // need to fetch data from: Data:CONTENT_URI
    public static JSONArray getPhonesJson(Context context, String contactLookup) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(contactLookup);
        JSONArray phonesJsonArray = new JSONArray();
        ContentResolver cr = context.getContentResolver();
        // Runs the same query shape as getEmailsJson but for the phone kind, where DATA1 is the
        // number and DATA2 the type code.
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DATA1, ContactsContract.Data.DATA2},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contactLookup},
                null);

        // A null cursor yields an empty array.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                int type = cursor.getInt(1);
                // using 'unknown' for unknown value
                String typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "unknown");
                // The label is lowercased before it is stored, so for example "Mobile" is stored
                // as "mobile".
                typeLabel = typeLabel.toLowerCase();

                // Empty numbers are skipped before any parse is attempted.
                if (!TextUtils.isEmpty(phone)) {
                    Phonenumber.PhoneNumber phoneNumber = I18nPhoneUtils.parseValidNumber(context, phone);
                    // Numbers that fail to parse, or that lack either part, are dropped without
                    // logging.
                    if (phoneNumber != null && phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                        String retPhone = "    Ph: " + phoneNumber.getNationalNumber() + "  Cc:" + phoneNumber.getCountryCode() + " Type: " + type + " TypeLabel: " + typeLabel;
                        String formatted = I18nPhoneUtils.toE164(phoneNumber);
                        retPhone = "          " + formatted;

                        JSONObject phoneJson = new JSONObject();
                        try {
                            // The national number and the country code are stored as separate
                            // numeric fields; parsePhonesJson joins them again as "+" +
                            // countryCode + phone.
                            phoneJson.put("phone", phoneNumber.getNationalNumber());
                            phoneJson.put("countryCode", phoneNumber.getCountryCode());
                            phoneJson.put("type", typeLabel);
                            phonesJsonArray.put(phoneJson);
                        } catch (JSONException e) {
                            L360Log.logError("ContactUtils", "Error putting phone value to JSONObject: " + e.toString());
                        }
                    }
                }

            }
            cursor.close();
        }

        return phonesJsonArray;
    }

    /**
     * Phone-only variant that returns E.164 strings instead of JSON objects and does not read the
     * type column.
     */
    public static ArrayList<String> getPhoneNumbers(Context context, String contactLookup) {
        Preconditions.checkNotNull(contactLookup);
        ArrayList<String> phoneArray = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contactLookup},
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String phone = cursor.getString(0);
                String retPhone;
                if (!TextUtils.isEmpty(phone)) {
                    Phonenumber.PhoneNumber phoneNumber = I18nPhoneUtils.parseValidNumber(context, phone);
                    if (phoneNumber != null && phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                        retPhone = "    Ph: " + phoneNumber.getNationalNumber() + "  Cc:" + phoneNumber.getCountryCode();

                        String formatted = I18nPhoneUtils.toE164(phoneNumber);
                        // Adds the E.164 form, for example country code 1 with national number
                        // 4155550123 becomes "+14155550123".
                        phoneArray.add(formatted);
                        retPhone = "          " + formatted;
                    }
                }

            }
            cursor.close();
        }

        return phoneArray;
    }

    /**
     * Appends to the caller's lists and never clears them, so calling it twice with the same lists
     * adds duplicate entries. Both data kinds are fetched with a single query.
     */
    public static void collectContactNumbersAndEmails(Context context, String contactLookup, List<String> emailArray, List<String> phoneArray) {
        Preconditions.checkNotNull(contactLookup);
        Preconditions.checkNotNull(emailArray);
        Preconditions.checkNotNull(phoneArray);
        ContentResolver cr = context.getContentResolver();

        // The parentheses group the two MIMETYPE tests so that the LOOKUP_KEY condition applies to
        // both. Without them, the OR would match email rows belonging to every contact.
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE},
                "(" + ContactsContract.Data.MIMETYPE + " = ? OR " + ContactsContract.Data.MIMETYPE + " = ?) " +
                        "AND " + ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    contactLookup},
                null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                // DATA1 holds either a number or an address, so each row's value is read as both.
                // Column 1 (MIMETYPE) then decides which branch actually uses it.
                String phone = cursor.getString(0);
                String retPhone;
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1)) && !TextUtils.isEmpty(phone)) {
                    Phonenumber.PhoneNumber phoneNumber = I18nPhoneUtils.parseValidNumber(context, phone);
                    if (phoneNumber != null && phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                        retPhone = "    Ph: " + phoneNumber.getNationalNumber() + "  Cc:" + phoneNumber.getCountryCode();

                        String formatted = I18nPhoneUtils.toE164(phoneNumber);
                        phoneArray.add(formatted);
                        retPhone = "          " + formatted;
                    }
                }

                String email = cursor.getString(0);
                // Emails are added exactly as stored, with no parsing or validation.
                if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(1)) && !TextUtils.isEmpty(email)) {
                    emailArray.add(email);
                    String retEmail = "    Email: " + email;
                }

            }
            cursor.close();
        }
    }

    /**
     * 62 symbols: 10 digits, 26 lowercase letters and 26 uppercase letters.
     */
    private static final  String CHAR_LIST =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Accepts lengths from 0 to 255 inclusive; 0 returns "" and 256 throws. Each character is
     * taken from CHAR_LIST at an index drawn by rand.nextInt(62).
     */
    public static String generateRandomString(int numChars) {
        if (numChars < 0 || numChars > 255) {
            throw new IllegalArgumentException("Number of characters allowed: [0-256)");
        }

        int charLen = CHAR_LIST.length();
        Random rand = new Random();
        StringBuffer sb = new StringBuffer(numChars);

        int index;
        for(int i = 0; i < numChars; i++) {
            index = rand.nextInt(charLen);
            sb.append(CHAR_LIST.charAt(index));
        }

        return sb.toString();
    }

    /**
     * A null input returns an empty list. Malformed text, an element that is not an object, or an
     * element without a "phone" key throws JSONException to the caller. For example,
     * {"phone":4155550123,"countryCode":1} becomes "+14155550123".
     */
    public static ArrayList<String> parsePhonesJson(String jsonStr) throws JSONException {
        ArrayList<String> phonesSet = new ArrayList<String>();
        if (jsonStr != null) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            for (int ii = 0; ii < len; ii++) {
                String phoneNum = null;
                JSONObject phoneJson = jsonArray.getJSONObject(ii);
                if (phoneJson != null) {

                    phoneNum = phoneJson.getString("phone");

                    // optString returns "" when the key is absent, and in that case the number is
                    // kept without a "+" prefix.
                    String countryCode = phoneJson.optString("countryCode");
                    if (!TextUtils.isEmpty(countryCode)) {
                        phoneNum = "+" + countryCode + phoneNum;
                    }
                }
                // Entries whose resulting number is empty are left out of the list.
                if (!TextUtils.isEmpty(phoneNum)) {
                    phonesSet.add(phoneNum);
                }
            }
        }
        return phonesSet;
    }

    /**
     * Same contract as parsePhonesJson: null gives an empty list, and an element without an
     * "email" key throws.
     */
    public static ArrayList<String> parseEmailsJson(String jsonStr) throws JSONException {
        ArrayList<String> emailsSet = new ArrayList<String>();
        if (jsonStr != null) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            for (int ii = 0; ii < len; ii++) {
                String email = null;
                JSONObject emailJson = jsonArray.getJSONObject(ii);
                if (emailJson != null) {
                    email = emailJson.getString("email");
                }
                if (!TextUtils.isEmpty(email)) {
                    emailsSet.add(email);
                }
            }
        }
        return emailsSet;
    }

    // tries the profile photo, then the profile display photo, then the contact's own photo
    public static Uri getProfilePhotoUri(Context context, String contactLookup) {
        // Picasso's get() loads synchronously, so this method blocks on I/O and refuses to run on
        // the main thread. It returns the first candidate URI that decodes into a bitmap, or null.
        if (AppUtils.isMainThread()) {
            throw new IllegalStateException("Cannot be called from the main thread.");
        }

        Uri photoUri = null;
        try {
            // The first two candidates point at the device owner's profile, not at the contact;
            // contactLookup is used only by the third candidate.
            Uri localPhotoUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Photo.PHOTO);

            // Loads and decodes synchronously; a load failure arrives as an IOException and moves
            // the search on to the next candidate.
            Bitmap bitmap = Picasso.get()
                    .load(localPhotoUri)
                    .get();

            if (bitmap != null) {
                photoUri = localPhotoUri;
            }

        } catch (IOException e) {
            L360Log.logError("rk-debug", "Exception1: " + e.toString());
        }

        if (photoUri == null) {
            // Tries the profile's DISPLAY_PHOTO entry when the PHOTO entry yielded nothing.
            Uri localPhotoUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            try {
                Bitmap bitmap = Picasso.get()
                        .load(localPhotoUri)
                        .get();

                if (bitmap != null) {
                    photoUri = localPhotoUri;
                }
            } catch (IOException e) {
                // yeah, do nothing
            }

        }

        if (photoUri == null) {
            // Falls back to the contact itself, addressed by appending the lookup key to
            // CONTENT_LOOKUP_URI.
            Uri localPhotoUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI;
            localPhotoUri = Uri.withAppendedPath(localPhotoUri, contactLookup);
            try {
                Bitmap bitmap = Picasso.get()
                        .load(localPhotoUri)
                        .get();

                if (bitmap != null) {
                    photoUri = localPhotoUri;
                }
            } catch (IOException e) {
                // yeah, do nothing
            } catch (SQLiteException s) {
                // Only this third probe also catches SQLiteException; it is logged and the method
                // returns null.
                L360Log.logError("ContactUtils", "SQLIteException in load(lookupContactUri).get(): " + s.toString());
            }
        }

        // Null when none of the three candidates produced a bitmap.
        return photoUri;
    }
}
