/*
 * Builds two contact lists for a picker in the background: suggested relatives, and every visible
 * named contact grouped into first-letter sections. loadContacts first calls buildContactMap,
 * which queries the contacts provider in five passes (family-titled groups, nickname matches,
 * shared surname, frequently contacted, starred). It collects their lookup keys and skips any
 * contact that carries the user's own email. buildLetterGroups then walks all structured names
 * sorted by given name. It splits them into letter sections and copies contacts whose key is in
 * that map into a leading recommended section. loadContacts moves that section into its own extra,
 * so the result bundle holds the recommended and the remaining letter sections under separate
 * keys.
 */
package com.miritec.android.first_user_experience.account;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.shared.ui.BundleResultTask;
import com.miritec.android.shared.ui.ResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyContactsTask extends BundleResultTask {
    /**
     * The user's own identity: lastName drives the shared-surname pass, firstName excludes the
     * user from that pass, and email removes contacts holding the user's address in every pass.
     */
    protected final String firstName;
    protected final String lastName;
    protected final String email;

    protected final Context appContext;
    /**
     * When true, buildLetterGroups adds a has-phone-number filter to its query; the five-argument
     * constructor leaves it false.
     */
    protected boolean requirePhoneNumber;
    /**
     * When true, buildLetterGroups runs one extra provider query per listed contact to attach its
     * phone numbers.
     */
    private boolean loadPhoneNumbers;

    /**
     * Leaves requirePhoneNumber and loadPhoneNumbers false, so every visible named contact is
     * listed and none get phone numbers.
     */
    public FamilyContactsTask(Context appContext, String firstName, String lastName, String email, ResultHolder handler) {
        super(appContext, handler);
        // The application context, not the one passed in, serves all provider queries and string
        // lookups in this task.
        this.appContext = appContext.getApplicationContext();

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public FamilyContactsTask(Context appContext, String firstName, String lastName, String email, boolean requirePhoneNumber, boolean loadPhoneNumbers, ResultHolder handler) {
        super(appContext, handler);
        this.appContext = appContext.getApplicationContext();

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.requirePhoneNumber = requirePhoneNumber;
        this.loadPhoneNumbers = loadPhoneNumbers;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadContacts(params);
    }

    /**
     * Produces its result only by filling the task's extras bundle; the return value is always
     * null.
     */
    protected Void loadContacts(Void... params) {
        List<String> suggestedContactNames = new ArrayList<String>();
        // The display names collected in suggestedContactNames stay here; only the returned map's
        // lookup keys go on to buildLetterGroups.
        HashMap<String, String> suggestedContacts = buildContactMap(appContext, firstName, lastName, email, suggestedContactNames);

        ArrayList<LetterContactsPair> contacts = buildLetterGroups(appContext, suggestedContacts);
        // buildLetterGroups puts the recommended section at index 0 when it exists, so only the
        // first entry is checked, and its label tells it apart from an ordinary letter section.
        if (contacts.size() > 0) {
            LetterContactsPair section = contacts.get(0);
            if (section != null && section.letter.equals(appContext.getString(R.string.intro_recommended))) {
                ArrayList<LetterContactsPair> suggestedSection = new ArrayList<LetterContactsPair>();
                suggestedSection.add(section);

                Bundle result = getExtras();
                result.putParcelableArrayList("EXTRA_RECOMMENDED_CONTACTS", suggestedSection);

                // Removing it keeps EXTRA_ALL_CONTACTS to letter sections only; e.g. [Recommended,
                // A, B] yields recommended [Recommended] and all contacts [A, B].
                contacts.remove(0);
            }
        }

        // With no matching contacts this stores an empty list, and no recommended key is written.
        Bundle result = getExtras();
        result.putParcelableArrayList("EXTRA_ALL_CONTACTS", contacts);

        return null;
    }


    /**
     * Returns a map used as a set: each key and value is a contact lookup key, and familyNamesList
     * gets the matching display names in the same order. Each pass skips keys already present, so
     * an earlier pass wins. Each pass also needs a non-empty display name and isEmailUnused. The
     * first three passes have no cap; the last two stop once the names list reaches 10.
     */
    private HashMap<String, String> buildContactMap(Context context, String firstName, String lastName, String ownEmail, List<String>familyNamesList) {
        HashMap<String, String> checkUniqueMap = new HashMap<String, String>();

        // First pass: visible, not-deleted groups whose title contains "family"; SQLite LIKE
        // ignores ASCII case, so "Family" matches too.
        Cursor groupCursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.SOURCE_ID}, "title like ? AND " + ContactsContract.Groups.GROUP_VISIBLE + " > 0 AND " + ContactsContract.Groups.DELETED + " = 0", new String[]{"%family%"}, null);
        if (groupCursor != null && groupCursor.moveToFirst()) {
            do {
                String groupId = groupCursor.getString(0);
                String groupSourceId = groupCursor.getString(1);

                if (groupId != null && groupSourceId != null) {
                    // A membership row may point at the group by its row id in data1 or by its
                    // source id, so both are matched.
                    Cursor familyCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY}, "mimetype = ? AND (data1 = ? OR group_sourceid = ?)", new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId, groupSourceId}, null);
                    if (familyCursor != null && familyCursor.moveToFirst()) {
                        do {
                            String displayName = familyCursor.getString(0);
                            String uniqueId = familyCursor.getString(1);

                            // The key and empty-name checks run before isEmailUnused, so its extra
                            // provider query runs only for candidates that would otherwise be
                            // added.
                            if (!checkUniqueMap.containsKey(uniqueId)) {
                                if (!TextUtils.isEmpty(displayName)) {
                                    if (isEmailUnused(context, uniqueId, ownEmail)) {
                                        checkUniqueMap.put(uniqueId, uniqueId);
                                        familyNamesList.add(displayName);
                                    }
                                }
                            }
                        } while (familyCursor.moveToNext());
                    }
                    // Each group's member cursor is closed inside the outer loop, before the next
                    // group is read.
                    if (familyCursor != null) {
                        familyCursor.close();
                    }
                }

            } while (groupCursor.moveToNext());
        }
        if (groupCursor != null) {
            groupCursor.close();
        }

        // Second pass: contacts with a phone number whose display name matches any entry of the
        // family_nicknames string array.
        String[] projection = {ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};
        StringBuilder where = new StringBuilder();
        where.append("(");

        // add nicknames
        String[] nicknames = context.getResources().getStringArray(R.array.family_nicknames);
        // Builds "(display_name LIKE 'x' OR display_name LIKE 'y') AND has_phone_number > 0".
        // sqlEscapeString quotes each nickname, so a quote inside one stays part of the pattern.
        // Wildcards apply only where the array entry contains them.
        for (int i = 0; i < nicknames.length; ++i) {
            if (i > 0) where.append(" OR ");
            where.append(ContactsContract.Contacts.DISPLAY_NAME + " LIKE ");
            where.append(DatabaseUtils.sqlEscapeString(nicknames[i]));
        }
        where.append(") AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0");
        Cursor contactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, where.toString(), null, null);
        if (contactsCursor != null) {
            if (contactsCursor.moveToFirst()) {
                do {
                    // This query's columns are lookup key first and display name second, the
                    // reverse of the group-membership query.
                    String displayName = contactsCursor.getString(1);
                    String uniqueId = contactsCursor.getString(0);
                    if (!checkUniqueMap.containsKey(uniqueId)) {
                        if (!TextUtils.isEmpty(displayName)) {
                            if (isEmailUnused(context, uniqueId, ownEmail)) {
                                checkUniqueMap.put(uniqueId, uniqueId);
                                familyNamesList.add(displayName);
                            }
                        }
                    }
                } while (contactsCursor.moveToNext());
            }
            contactsCursor.close();
        }

        projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
        // contacts sharing the user's last name, excluding those that contain the user's first name
        if (!TextUtils.isEmpty(lastName)) {
            // lastName is a LIKE pattern with no added wildcards, so it matches the whole family
            // name, ignoring ASCII case.
            String[] arguments = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, lastName};
            Cursor familyNameContactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME + " like ? AND " + ContactsContract.CommonDataKinds.StructuredName.IN_VISIBLE_GROUP + " > 0", arguments, null);

            if (familyNameContactsCursor != null) {
                if (familyNameContactsCursor.moveToFirst()) {
                    do {
                        String displayName = familyNameContactsCursor.getString(1);
                        String uniqueId = familyNameContactsCursor.getString(0);
                        if (!checkUniqueMap.containsKey(uniqueId)) {
                            if (!TextUtils.isEmpty(displayName)) {
                                // Drops names containing the user's first name, ignoring case. For
                                // user "Anna Berg", "Annabel Berg" is dropped but "Erik Berg"
                                // kept. With no first name nothing is dropped.
                                if (TextUtils.isEmpty(firstName) || !displayName.toLowerCase().contains(firstName.toLowerCase())) {
                                    if (isEmailUnused(context, uniqueId, ownEmail)) {
                                        checkUniqueMap.put(uniqueId, uniqueId);
                                        familyNamesList.add(displayName);
                                    }
                                }
                            }
                        }
                    } while (familyNameContactsCursor.moveToNext());
                }
                familyNameContactsCursor.close();
            }
        }

        // Fourth pass: visible contacts with a phone number, contacted more than three times, most
        // contacted first.
        projection = new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};
        //get top contacted contacts until the list holds 10
        Cursor frequentContactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.TIMES_CONTACTED + " > 3 AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + " > 0 AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC");

        if (frequentContactsCursor != null) {
            // The size test in both entry and loop conditions caps this pass. With 8 names already
            // collected, at most two are added; with 10 or more, none. Earlier uncapped passes can
            // still leave the list above 10.
            if (frequentContactsCursor.moveToFirst() && familyNamesList.size() < 10) {
                do {
                    String uniqueId = frequentContactsCursor.getString(0);
                    if (!checkUniqueMap.containsKey(uniqueId)) {
                        String displayName = frequentContactsCursor.getString(1);
                        if (!TextUtils.isEmpty(displayName)) {
                            if (isEmailUnused(context, uniqueId, ownEmail)) {
                                checkUniqueMap.put(uniqueId, uniqueId);
                                familyNamesList.add(displayName);
                            }
                        }
                    }
                } while (frequentContactsCursor.moveToNext() && familyNamesList.size() < 10);
            }
            frequentContactsCursor.close();
        }

        // Fifth pass: starred contacts with a phone number, in provider order, under the same cap
        // of 10.
        Cursor starredContactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.STARRED + " > 0 AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, null);

        if (starredContactsCursor != null) {
            if (starredContactsCursor.moveToFirst() && familyNamesList.size() < 10) {
                do {
                    String uniqueId = starredContactsCursor.getString(0);
                    if (!checkUniqueMap.containsKey(uniqueId)) {
                        String displayName = starredContactsCursor.getString(1);
                        if (!TextUtils.isEmpty(displayName)) {
                            if (isEmailUnused(context, uniqueId, ownEmail)) {
                                checkUniqueMap.put(uniqueId, uniqueId);
                                familyNamesList.add(displayName);
                            }
                        }
                    }
                } while (starredContactsCursor.moveToNext() && familyNamesList.size() < 10);
            }
            starredContactsCursor.close();
        }

        // buildLetterGroups compares these keys with the lookup keys of structured-name rows.
        return checkUniqueMap;
    }

    /**
     * Returns true when the contact has no email row matching the given address (LIKE, so ASCII
     * case is ignored). It also returns true when the address is empty or the provider returns no
     * cursor, so the contact is kept.
     */
    private boolean isEmailUnused(Context context, String uniqueContactId, String email) {
        if (TextUtils.isEmpty(email))
            return true;

        Cursor emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, "mimetype = ? AND lookup = ? AND data1 LIKE ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, uniqueContactId, email}, null);

        if (emailCursor == null)
            return true;

        try {
            // Any matching row marks the contact as the user's own entry; only the row count is
            // read.
            return emailCursor.getCount() == 0;
        } finally {
            emailCursor.close();
        }
    }

    /**
     * checkUniqueMap is the suggested key set. Returns the letter sections in cursor order, with a
     * recommended section in front when at least one suggested contact is listed.
     */
    private ArrayList<LetterContactsPair> buildLetterGroups(Context context, HashMap<String, String> checkUniqueMap) {
        HashMap<String, String> uniqueContactsMap = new HashMap<String, String>();

        ArrayList<LetterContactsPair> result = new ArrayList<LetterContactsPair>();
        LetterContactsPair recommendedGroup = new LetterContactsPair(context.getString(R.string.intro_recommended), new ArrayList<Contact>());

        StringBuffer where = new StringBuffer();
        where.append(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE).append(" = ? AND ")
                .append(ContactsContract.CommonDataKinds.StructuredName.IN_VISIBLE_GROUP).append(" > 0");
        if (requirePhoneNumber)
            where.append(" AND ").append(ContactsContract.Contacts.HAS_PHONE_NUMBER).append(" > 0");
        String[] where_arguments = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        // A null projection returns all columns, read by name below. The localized sort by given
        // name keeps equal first letters together, which the section splitting relies on.
        Cursor contactsCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where.toString(),
                where_arguments,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + " COLLATE LOCALIZED");

        // The section being filled; it is appended to result when a different letter arrives, and
        // the last one after the loop.
        LetterContactsPair section = null;
        if (contactsCursor != null) {
            while (contactsCursor.moveToNext()) {
                String lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY));

                // Get Contact Name
                Contact contact = new Contact(
                        contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)),
                        contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)),
                        lookupKey, null, null);

                // load phone numbers if requested
                if (loadPhoneNumbers) {
                    // Runs only when loadPhoneNumbers is set: one query per contact, and empty
                    // numbers are skipped.
                    Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?" + " AND "
                                    + ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, lookupKey},
                            null);
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(0);
                        if (!TextUtils.isEmpty(phoneNumber))
                            contact.getPhones().add(phoneNumber);
                    }
                    phones.close();
                }

                // Get Contact letter
                String letter = null;
                String firstName = contact.getFirstName();
                if (!TextUtils.isEmpty(firstName)) {
                    // The section letter is the upper-cased first character of the given name.
                    letter = firstName.substring(0, 1).toUpperCase();
                }

                // Contacts with an empty given name, or whose first character is not a letter
                // (e.g. "2Pac"), are left out entirely, including from the recommended section.
                if (letter != null && Character.isLetter(letter.charAt(0))) {
                    if (section == null) {
                        section = new LetterContactsPair(letter, new ArrayList<Contact>());
                    }

                    // A contact can have several structured-name rows; only the first row seen per
                    // lookup key is kept.
                    if (!uniqueContactsMap.containsKey(contact.getLookupKey())) {
                        uniqueContactsMap.put(contact.getLookupKey(), contact.getLookupKey());
                        if (checkUniqueMap.containsKey(contact.getLookupKey())) {
                            recommendedGroup.contacts.add(contact);
                        }

                        // Given names "Adam, Alice, Bob" give section A [Adam, Alice]; Bob then
                        // closes A into result and opens B. A letter that comes back after another
                        // letter starts a second section with that letter.
                        if (letter.equalsIgnoreCase(section.letter)) {
                            section.contacts.add(contact);
                        } else {
                            result.add(section);
                            section = new LetterContactsPair(letter, new ArrayList<Contact>());
                            section.contacts.add(contact);
                        }
                    }
                }
            }

            contactsCursor.close();
        }

        // The recommended section is added only when some letter section exists, and always at
        // index 0, which loadContacts relies on.
        if (section != null) {
            result.add(section);

            if (recommendedGroup.contacts.size() > 0) {
                result.add(0, recommendedGroup);
            }
        }

        return result;
    }
}
