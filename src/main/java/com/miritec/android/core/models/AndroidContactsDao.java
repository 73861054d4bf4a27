/*
 * Builds a map of the device's address-book contacts for a recommender and scores each contact
 * from Android's contacts provider. getContacts reads name, phone and photo data rows in one pass,
 * keyed by lookup key. It fills one RecommenderContactInfo per contact and adds points for
 * multiple numbers, a photo and matches against the prefix of the user's own number.
 * calculateRecommendations then runs nine more queries over that same map, each adding a fixed
 * weight and setting a flag for contacts found in matching rows. Contacts missing from the map are
 * ignored, so the result of getContacts must be passed into calculateRecommendations.
 */
package com.miritec.android.core.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.recommender.PhoneMatchRanker;
import com.miritec.android.shared.utils.I18nPhoneUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Implements ContactsDao over the platform contacts provider; every query runs synchronously on
 * the calling thread.
 */
public class AndroidContactsDao implements ContactsDao {
	private Context mContext;

    /**
     * Cut-offs for addMostContactedRank: a contact must have been contacted more than
     * MOST_CONTACTED_AMOUNT times, the first five matched contacts score 40, and the rest score
     * 10, up to HIGHLY_CONTACTED_AMOUNT matched in total.
     */
    public static final int HIGHLY_CONTACTED_AMOUNT = 20;
    public static final int MOST_CONTACTED_AMOUNT = 5;

    /**
     * Columns read by getContacts; rows of different MIME types share the generic Data columns, so
     * what a column holds depends on the row's MIMETYPE.
     */
    private static final String[] sMinimumProjection = new String[]{
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI,
            ContactsContract.CommonDataKinds.StructuredName.MIMETYPE};

	public AndroidContactsDao(Context context, String lastName, String phone){
		// Keeps the application context so the DAO does not tie its lifetime to an Activity; the
		// phone is reduced to digits so getContacts can slice fixed-position prefixes from it.
		mContext = context.getApplicationContext();
		mUserLastName = lastName;
        mPhoneNumber = I18nPhoneUtils.stripNonDigits(phone);
	}

    @Override
    public HashMap<String, RecommenderContactInfo> getContacts(boolean phoneOnly) {
        // LinkedHashMap keeps the order in which each lookup key first appears, which follows the
        // display-name ascending sort of the query.
        HashMap<String, RecommenderContactInfo> alContacts = new LinkedHashMap<String, RecommenderContactInfo>();

        StringBuilder selection = new StringBuilder();

        selection.append("(");

        // Three placeholders, bound in order by selectionArgs below to the name, phone and photo
        // MIME types.
        selection.append(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
        selection.append(" = ? OR ");

        selection.append(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
        selection.append(" = ? OR ");

        selection.append(ContactsContract.CommonDataKinds.Photo.MIMETYPE);
        selection.append(" = ? )");

        // With phoneOnly set, rows of contacts that have no number are excluded by the query
        // itself.
        if (phoneOnly){
            selection.append(" AND ");
            selection.append(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
            selection.append(" > 0");
        }

        String[] selectionArgs = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};

        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, sMinimumProjection, selection.toString(), selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        // A null cursor is passed on as a null result rather than an empty map, so callers must
        // check for it.
        if (cursor == null) {
            return null;
        } 

        boolean rank = false;

        String firstNumberFilter = null;
        String lastNumberFilter = null;

        // Prefix ranking needs more than eight digits: for 14155550123 the filters are 141555
        // (digits 1 to 6) and 50 (digits 7 and 8); an eight-digit number leaves ranking off.
        if (!TextUtils.isEmpty(mPhoneNumber) && (mPhoneNumber.length() > 8)) {
            firstNumberFilter = mPhoneNumber.substring(0, 6);
            lastNumberFilter = mPhoneNumber.substring(6, 8);
            rank = true;
        }

        // Lookup keys of contacts dropped for having no display name; their later rows are skipped
        // so the entry is not created again.
        Set<String> skipKey = new HashSet<String>();

        while (cursor.moveToNext()) {
            String mType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));

            if (skipKey.contains(lookupKey)){
                continue;
            }

            // The first row seen for a lookup key creates its entry whatever its type, so name,
            // phone and photo rows may arrive in any order.
            RecommenderContactInfo contact = alContacts.get(lookupKey);
            if (contact == null){
                contact = new RecommenderContactInfo();
                contact.lookupKey = lookupKey;
                alContacts.put(lookupKey, contact);
            }

            switch (mType){
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    // For structured-name rows, DATA2, DATA3 and DATA1 hold the given, family and
                    // display names. An empty display name removes the entry, including any phone
                    // or photo data already gathered from earlier rows.
                    contact.firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                    contact.lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                    contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    if (TextUtils.isEmpty(contact.name)) {
                        alContacts.remove(lookupKey);
                        skipKey.add(lookupKey);
                    }
                    break;

                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    int isPrimary = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY));
                    // A primary number goes to index 0, so it stays first in the list regardless
                    // of row order.
                    if (isPrimary > 0){
                        contact.phones.add(0, phone); //add to start of list because primary number
                    }else {
                        contact.phones.add(phone);
                    }
                    // addToRank(7) runs on every phone row once the list holds more than one
                    // number, so a contact with three numbers gets it twice.
                    if (contact.phones.size() > 1){
                        contact.addToRank(7);
                        contact.hasMultiplePhones = true;
                    }
                    // Each phone is checked against the user's prefix filters; this is skipped for
                    // every row when rank stayed false.
                    if (rank){
                        PhoneMatchRanker.rankContact(firstNumberFilter, lastNumberFilter, contact, phone);
                    }
                    break;

                case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                    // A photo row with an empty URI adds no points and leaves hasImage unset.
                    contact.imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI));
                    if (!TextUtils.isEmpty(contact.imageUri)) {
                        contact.addToRank(4);
                        contact.hasImage = true;
                    }
                    break;
            }
        }

        cursor.close();

        return alContacts;
    }

	String mPhoneNumber;
	String mUserLastName;

    @Override
    public void calculateRecommendations(HashMap<String, RecommenderContactInfo> contacts) {
        ContentResolver cr = mContext.getContentResolver();
        addFamilyGroupRank(contacts, cr);
        addFamilyNamesRank(contacts, cr);
        addLastNameMatchRank(contacts, mUserLastName, cr);
        addStarredRank(contacts, cr);
        addMostContactedRank(contacts, cr);
        addRingtoneRank(contacts, cr);
        addRelationRank(contacts, cr);
        addEmailRank(contacts, cr);
        addAddressRank(contacts, cr);
    }

    private void addAddressRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS
        };

        String selection = ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS +
                " NOT NULL AND " + ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + " <> '' AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        Cursor c = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, selection, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 is the lookup key from the projection; contacts not loaded by
                // getContacts, such as those dropped for an empty name, are ignored in this and
                // every following step.
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                // Each non-empty address row of a contact with a phone number adds 2, so several
                // addresses add it several times.
                contact.addToRank(2);
                contact.hasAddress = true;
            }
            c.close();
        }
    }

    private void addEmailRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };

        String selection = ContactsContract.CommonDataKinds.Email.ADDRESS +
                " NOT NULL AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " <> '' AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        Cursor c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                // Each non-empty email row adds 5.
                contact.addToRank(5);
                contact.hasEmail = true;
            }
            c.close();
        }
    }

    private void addRelationRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Relation.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Relation.TYPE,
                ContactsContract.CommonDataKinds.Relation.MIMETYPE
        };

        // Relation rows are selected by an inline MIME type literal rather than a bound argument;
        // every relation row of a contact adds 50.
        String selection = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE + "' AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                contact.addToRank(50);
                contact.hasRelation = true;
            }
            c.close();
        }
    }

    private void addRingtoneRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.CUSTOM_RINGTONE
        };

        String selection = ContactsContract.Contacts.CUSTOM_RINGTONE + " NOT NULL AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        // This queries the Contacts table, one row per contact, so a custom ringtone adds 20 at
        // most once.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                contact.addToRank(20);
                contact.hasCustomRingtone = true;
            }
            c.close();
        }
    }

    private void addMostContactedRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY
        };

        String selection = ContactsContract.Contacts.TIMES_CONTACTED + " > " + MOST_CONTACTED_AMOUNT + " AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        // Sorted by contact count descending, so the first matched rows are the most contacted
        // contacts.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null,
                ContactsContract.Contacts.TIMES_CONTACTED + " DESC");

        if (c != null) {
            int count = 0;
            // count grows only for contacts found in the map, so unknown contacts do not use up
            // any of the 20 slots; the loop stops after 20 matched contacts.
            while (c.moveToNext() && (count < HIGHLY_CONTACTED_AMOUNT)) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                count++;
                // Matched contacts 1 to 5 score 40 and set isTop5Contacted; contacts 6 to 20 score
                // 10 and set isTop20Contacted.
                if (count <= MOST_CONTACTED_AMOUNT) {
                    contact.addToRank(40);
                    contact.isTop5Contacted = true;
                }
                else {
                    contact.addToRank(10);
                    contact.isTop20Contacted = true;
                }
            }
            c.close();
        }
    }

    private void addStarredRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY
        };

        String selection = ContactsContract.Contacts.STARRED + " > 0 AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";

        // Each starred contact with a phone number adds 50.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                contact.addToRank(50);
                contact.isFavoriteContact = true;
            }
            c.close();
        }
    }

    private void addLastNameMatchRank(HashMap<String, RecommenderContactInfo> alContacts, String mUserLastName, ContentResolver cr) {
        // With no user last name there is no pattern to match, so this step is skipped.
        if (TextUtils.isEmpty(mUserLastName)){
            return;
        }

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY
        };

        // The last name is bound as the LIKE pattern with no wildcards added, so the family name
        // must match the whole pattern; any % or _ in the name still acts as a wildcard.
        String selection = ContactsContract.Data.MIMETYPE + " = ? AND " +
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME + " like ?";

        String[] selectionArgs = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                mUserLastName
        };

        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                contact.addToRank(15);
                contact.hasMatchingLastName = true;
            }
            c.close();
        }

    }

    private void addFamilyNamesRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
        String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME
        };

        StringBuilder selection = new StringBuilder();

        selection.append("(");

        // For each nickname N, three patterns are ORed: a display name equal to N, one starting
        // with "N " and one ending with " N". sqlEscapeString quotes each pattern for inline use.
        String[] nicknames = mContext.getResources().getStringArray(R.array.family_nicknames);

        for (int i = 0; i < nicknames.length; i++){
            if (i > 0){
                selection.append(" OR ");
            }
            selection.append(ContactsContract.Contacts.DISPLAY_NAME).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(nicknames[i]));
            selection.append(" OR ");
            selection.append(ContactsContract.Contacts.DISPLAY_NAME).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(nicknames[i] + " %"));
            selection.append(" OR ");
            selection.append(ContactsContract.Contacts.DISPLAY_NAME).append(" LIKE ").append(DatabaseUtils.sqlEscapeString("% " + nicknames[i]));
        }

        // The OR chain is wrapped in parentheses so the phone-number condition applies to all of
        // it.
        selection.append(") AND ")
                 .append(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                 .append(" > 0");

        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection.toString(), null, null);

        if (c != null) {
            while (c.moveToNext()) {
                RecommenderContactInfo contact = alContacts.get(c.getString(0));
                if (contact == null) {
                    continue;
                }
                contact.addToRank(50);
                contact.hasRelationalNickname = true;
            }
            c.close();
        }
    }

	private void addFamilyGroupRank(HashMap<String, RecommenderContactInfo> alContacts, ContentResolver cr) {
		String[] projection = new String[]{
		    ContactsContract.Groups._ID, ContactsContract.Groups.SOURCE_ID
		};

        // Matches visible, non-deleted groups whose title contains the localized family string
        // anywhere.
        String[] selectionArgs = new String[]{"%" + mContext.getString(R.string.family) + "%"};

		String selection = ContactsContract.Groups.TITLE + " like ? AND " +
                ContactsContract.Groups.GROUP_VISIBLE + " > 0 AND " +
                ContactsContract.Groups.DELETED + " = 0";

		Cursor c = cr.query(ContactsContract.Groups.CONTENT_URI, projection, selection, selectionArgs, null);

		if (c == null){
			return;
		}

        // In these do-while loops, continue jumps to the moveToNext condition, so skipping a row
        // still advances the cursor.
        if (c.moveToFirst()){
            do {
                String groupId = c.getString(0);
                String sourceId = c.getString(1);

                // Both ids are needed as arguments of the membership query below.
                if (groupId == null || sourceId == null){
                    continue;
                }

                String[] groupProjection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.LOOKUP_KEY};

                // Membership rows may reference the group by row id or by source id, so either one
                // counts as a match.
                String groupSelection = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = ? AND (" +
                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? OR " +
                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID + " = ?)";

                String[] groupSelectionArgs = new String[]{
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId, sourceId
                };

                Cursor gc = cr.query(ContactsContract.Data.CONTENT_URI, groupProjection, groupSelection, groupSelectionArgs, null);

                if (gc == null){
                    continue;
                }

                if  (gc.moveToFirst()){
                    do {
                        RecommenderContactInfo contact = alContacts.get(gc.getString(0));
                        if (contact == null){
                            continue;
                        }
                        // A contact in several family groups adds 50 for each group.
                        contact.addToRank(50);
                        contact.isPartOfFamilyGroup = true;
                    } while (gc.moveToNext());
                }

                gc.close();
            } while (c.moveToNext());
        }

        c.close();
    }
}
