/*
 * Reads the device's contacts through the Android contacts provider and scores each one for how
 * likely it is to be a close contact. getContacts makes one pass over name, phone and photo data
 * rows and builds a map keyed by lookup key. While doing so it adds rank for extra phones, a photo
 * and a number sharing its leading digits with the user's own. calculateRecommendations then runs
 * further provider queries: family groups, family nicknames, matching last name, starred, most
 * contacted, ringtone, relation, email and postal address. Each query adds weight and sets a flag
 * on contacts already in that map. So getContacts must run first and its map be passed in; query
 * rows whose lookup key is not in the map are ignored.
 */
package com.miritec.android.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.PhoneUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class AndroidContactsDao implements ContactsDao 
{
	/**
	 * Cap on how many top-contacted contacts found in the map are ranked by addMostContactedRank.
	 */
	public static final int HIGHLY_CONTACTED_AMOUNT = 20;
	/**
	 * Used twice in addMostContactedRank: as the times-contacted threshold in its query, and as
	 * the number of contacts given the higher weight of 40.
	 */
	public static final int MOST_CONTACTED_AMOUNT = 5;

    private Context mContext;
    /**
     * Read by addLastNameMatchRank; when null or empty that step runs no query.
     */
    String mUserLastName;
    /**
     * The user's own number in normalized form; getContacts compares contact numbers against its
     * first eight characters.
     */
    String mPhoneNumber;

	public AndroidContactsDao(Context context, String lastName, String phone)
	{
	    // Keeping the application context means the DAO holds no reference to a short-lived
	    // activity context.
	    mContext = context.getApplicationContext();
	    mUserLastName = lastName;
	    mPhoneNumber = PhoneUtils.normalizePhoneNumber(phone);

	}


	/**
	 * Columns read from the Data table. Each row carries one mimetype, so only the columns for
	 * that type hold data: names for name rows, number and primary flag for phone rows, and URI
	 * for photo rows.
	 */
	private static final String[] sMinimumProjection = 
	{
        CommonDataKinds.StructuredName.FAMILY_NAME,
        CommonDataKinds.StructuredName.GIVEN_NAME,
        CommonDataKinds.StructuredName.DISPLAY_NAME,
        Phone.LOOKUP_KEY,
        Phone.HAS_PHONE_NUMBER,
        Phone.NUMBER,
	    Phone.IS_PRIMARY,
	    CommonDataKinds.Photo.PHOTO_URI,
	    Data.MIMETYPE
    };

	/**
	 * Three placeholders, filled from selectionArgs in getContacts with the name, phone and photo
	 * item types in that order.
	 */
	private static final String SELECTION_MIMETYPES = "("
	        + Data.MIMETYPE + " = ? OR "
	        + Data.MIMETYPE + " = ? OR "	        
	        + Data.MIMETYPE + " = ? "
	        + ")";

	@Override
	public HashMap<String, RecommenderContactInfo> getContacts(boolean includePhonesOnly)
	{
	    // Stays null and is returned as null when the provider gives no cursor.
	    HashMap<String, RecommenderContactInfo> map = null;
	    
		StringBuilder selection = new StringBuilder(SELECTION_MIMETYPES);

		if (includePhonesOnly)
		{
			// The filter is on the contact, so with it even the name and photo rows of contacts
			// without a number are left out.
			selection.append(" AND " + Phone.HAS_PHONE_NUMBER + " > 0");
		}

		String[] selectionArgs =
		{
			  CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
			, CommonDataKinds.Phone.CONTENT_ITEM_TYPE
			, CommonDataKinds.Photo.CONTENT_ITEM_TYPE
		};

		//get contacts
		Cursor cursor = mContext.getContentResolver().query(
		                                                        Data.CONTENT_URI, 
		                                                        sMinimumProjection, 
		                                                        selection.toString(), 
		                                                        selectionArgs, 
		                                                        Contacts.DISPLAY_NAME_PRIMARY + " ASC");
		//populate a collection of RecommenderContactInfo objects from contacts
		if (cursor != null)
		{	
		    // A LinkedHashMap keeps the order in which lookup keys are first seen, which follows
		    // the query's ascending display-name sort.
		    map = new LinkedHashMap<String, RecommenderContactInfo>();

		    RecommenderContactInfo info = null;
		    // Lookup keys of contacts dropped for an empty display name; their later rows are
		    // skipped so they are not put back into the map.
		    Set <String> invalidLookups = new HashSet<String>();

		    String userPhoneSearchHairLine = null, userPhoneSearchBody = null;
		    boolean isUserPhoneSearchAvailable = false;

		    // Matching needs at least eight characters: the first six are searched for anywhere in
		    // a contact number, and the next two are checked right after them.
		    if (!TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.length() > 7) {
		        isUserPhoneSearchAvailable = true;
		        userPhoneSearchHairLine = mPhoneNumber.substring(0, 6);
		        // For a normalized user number 12345678901, the prefix is 123456 and the body is
		        // 78.
		        userPhoneSearchBody = mPhoneNumber.substring(6, 8);
		    }
		    
			while (cursor.moveToNext())
			{
				String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
				String lookup = cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));
				
				if (invalidLookups.contains(lookup))
				    continue;

				// Rows of one contact can arrive in any order, so the entry is created by
				// whichever row type comes first and filled in by the others.
				info = map.get(lookup);

				if(info == null)
				{
					info = new RecommenderContactInfo();
					info.lookupKey = lookup;
					map.put(lookup, info);
				}
				
				switch (mimeType)
				{
				case Phone.CONTENT_ITEM_TYPE: {
				    String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				    int primaryPhone = cursor.getInt(cursor.getColumnIndex(Phone.IS_PRIMARY));
				    
					if (primaryPhone > 0){
						// A primary number goes to the front of the list so it is read first;
						// other numbers are appended in row order.
						info.phones.add(0, phone);
					} else {
						info.phones.add(phone);
					}

					// Runs for every phone row, so each number beyond the first adds 7: a contact
					// with three numbers gets 14.
					if (info.phones.size() > 1) {
					    info.addToRank(7);
					    info.hasMultiplePhones = true;
					}
					
					// match the first 6 digits
                    if (isUserPhoneSearchAvailable) {
                        String phoneNumber = PhoneUtils.normalizePhoneNumber(phone);
                        // indexOf finds only the first occurrence of the prefix, and the body is
                        // checked right after that one.
                        int phoneSearchIndex = phoneNumber.indexOf(userPhoneSearchHairLine);
                        if (phoneSearchIndex > -1) {
                            int lastIdx = phoneSearchIndex + userPhoneSearchHairLine.length();
                            // The bounds check keeps subSequence inside the contact number. With
                            // prefix 123456 and body 78, the number 0012345678 matches at index 2,
                            // so lastIdx is 8 and characters 8 to 10 are 78, which gives 50. The
                            // number 0012345699 gets only 10. Each matching phone row adds its
                            // score again.
                            if (lastIdx + 2 <= phoneNumber.length()
                                    && TextUtils.equals(phoneNumber.subSequence(lastIdx, lastIdx + 2), userPhoneSearchBody)) {
                                // 8 digits
                                info.addToRank(50);
                                info.hasMatching8Digits = true;
                            } else {
                                // 6 digits
                                info.addToRank(10);
                                info.hasMatching6Digits = true;
                            }
                        }
                    }
				} break;
				case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
				{
                    info.firstName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                    info.lastName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
					info.name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));

                    // A name row with no display name drops the contact, including phone or photo
                    // data already gathered for it. A contact with no name row at all stays in the
                    // map with null names.
                    if (TextUtils.isEmpty(info.name)) {
                        map.remove(lookup);
                        invalidLookups.add(lookup);
                    }
				} break;
				case CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
				{
					// A later photo row overwrites the URI, and every non-empty one adds 4 again.
					info.imageUri = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO_URI));

					if (!TextUtils.isEmpty(info.imageUri))
					{
						info.addToRank(4);
						info.hasImage = true;
					}
				} break;
				}
			}
			
			cursor.close();
		}

		return map;
	}

	/**
	 * Each step runs its own provider query on the caller's thread and only changes rank and flags
	 * of entries already in contacts. No step adds or removes entries.
	 */
	@Override
	public void calculateRecommendations(HashMap<String, RecommenderContactInfo> contacts)
	{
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

    /**
     * Adds 2 for each non-empty formatted postal address row, so a contact with two addresses gets
     * 4.
     */
    private void addAddressRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr) {
        
        //find all addresses of all contacts that have a phone number
		Cursor cursor = cr.query(
		                            CommonDataKinds.StructuredPostal.CONTENT_URI,
                                    new String[]
                                    {
                                         Contacts.LOOKUP_KEY//0
                                         , CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS //1
                                    }, 
                                    CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + " NOT NULL AND " 
                                            + CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + " <> ''" 
                                            + " AND " + Phone.HAS_PHONE_NUMBER + " > 0", //selection 
                                    null,
                                    null
                                );
	
        if (cursor != null)
		{
            RecommenderContactInfo info = null;
			
            while (cursor.moveToNext())
			{
				String lookupKey = cursor.getString(0);

				info = contacts.get(lookupKey);
				
				if (info != null)
				{
					//increase the item rank
					info.addToRank(2);
					info.hasAddress = true;
				}
			}
			
			cursor.close();
		}
    }

    /**
     * Adds 5 for each non-empty email row, so a contact with two email addresses gets 10.
     */
    private void addEmailRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr) {
        
        //find all email addresses of all contacts that have a phone number
        Cursor cursor = cr.query(
                                    CommonDataKinds.Email.CONTENT_URI,
                                    new String[]
                                    {
                                         Contacts.LOOKUP_KEY//0
                                         , CommonDataKinds.Email.ADDRESS //1
                                    }, 
                                    CommonDataKinds.Email.ADDRESS + " NOT NULL AND " 
                                            + CommonDataKinds.Email.ADDRESS + " <> ''" 
                                            + " AND " + Phone.HAS_PHONE_NUMBER + " > 0", //selection 
                                    null, //selection args
                                    null
                                );
    
        if (cursor != null)
        {
            RecommenderContactInfo info = null;
            
            while (cursor.moveToNext())
            {
                String lookupKey = cursor.getString(0);
    
                info = contacts.get(lookupKey);
                
                if (info != null)
                {
                    //increase the item rank
                    info.addToRank(5);
                    info.hasEmail = true;
                }
            }
            
            cursor.close();
        }
    }

    /**
     * Adds 50 for each relation data row of a contact with a phone number, so a contact with two
     * relations gets 100.
     */
    private void addRelationRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
	{
		String[] projection =
		{ 
		    Contacts.LOOKUP_KEY //0
	        , CommonDataKinds.Relation.TYPE //1
	        , Data.MIMETYPE //2
		};

		//find all contacts that have a relation field
        Cursor cursor = cr.query(
                                    Data.CONTENT_URI, 
                                    projection,
                                    Data.MIMETYPE + " = '" + CommonDataKinds.Relation.CONTENT_ITEM_TYPE + "'"
                                        + " AND " + Phone.HAS_PHONE_NUMBER + " > 0", 
                                    null,
                                    null
                                );

        if (cursor != null)
		{
            RecommenderContactInfo info = null;

            while (cursor.moveToNext())
			{
				String lookup = cursor.getString(0);

				info = contacts.get(lookup);

				if (info != null)
				{
                    info.addToRank(50);
					info.hasRelation = true;
				}
			}

			cursor.close();
		}
	}

	/**
	 * Queries the aggregate contacts table, which has one row per contact, so a contact with any
	 * custom ringtone gets 20 once.
	 */
	private void addRingtoneRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
	{
		//find all contacts that have a ringtone
		Cursor cursor = cr.query(
		                            Contacts.CONTENT_URI,
                                    new String[]
                                    {
                                        Contacts.LOOKUP_KEY//0
                                        , Contacts.CUSTOM_RINGTONE //1
                                    }, 
                                    Contacts.CUSTOM_RINGTONE + " NOT NULL AND "
                                            + Phone.HAS_PHONE_NUMBER + " > 0", //selection 
                                    null,
                                    null
                                );

		if (cursor != null)
		{
			RecommenderContactInfo info = null;

			while (cursor.moveToNext())
			{
				String lookup = cursor.getString(0);
				info = contacts.get(lookup);

				if (info != null)
				{
					info.addToRank(20);
					info.hasCustomRingtone = true;
				}
			}

			cursor.close();
		}
	}
	
	/**
	 * Walks contacts in descending times-contacted order, counting only those found in the map.
	 * The first five found get 40 and the top-five flag, and the next fifteen get 10 and the
	 * top-twenty flag. Contacts contacted five times or fewer are not returned by the query.
	 */
	private void addMostContactedRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
	{
		String[] projection =
		{
		    Contacts.LOOKUP_KEY
		};
		
		//find the TOP most contacted X contacts
		Cursor cursor = cr.query(
		                            Contacts.CONTENT_URI
                                    , projection 
                                    , Data.TIMES_CONTACTED + " > " + MOST_CONTACTED_AMOUNT
                                        + " AND " + Phone.HAS_PHONE_NUMBER + " > 0"
                                    , null
                                    , Data.TIMES_CONTACTED + " DESC"
                                );

		if (cursor != null)
		{
			int count = 0;
		    RecommenderContactInfo info = null;
		    
			// count rises only for contacts present in the map, so one that is missing does not
			// use up a place; the loop ends once twenty have been ranked.
			while (cursor.moveToNext() && count < HIGHLY_CONTACTED_AMOUNT)
			{
				String lookup = cursor.getString(0);
				info = contacts.get(lookup);
				
				if (info != null)
				{
					int weight = count < MOST_CONTACTED_AMOUNT ? 40:
															    10;
					
					if (count < MOST_CONTACTED_AMOUNT)
						info.isTop5Cotnacted = true;
					else
						info.isTop20Cotnacted = true;
						
					info.addToRank(weight);
					count++;
				}
			}
			
			cursor.close();
		}
	}

    /**
     * Adds 50 once to each starred contact that has a phone number.
     */
    private void addStarredRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
    {
        String[] projection =
        {
            Contacts.LOOKUP_KEY//0
        };

        //find FAVORITE contacts
        Cursor cursor = cr.query(
                                 Contacts.CONTENT_URI
                                 , projection 
                                 , Contacts.STARRED + " > 0 AND " + Contacts.HAS_PHONE_NUMBER + " > 0" 
                                 , null 
                                 , null
                                 );

        if (cursor != null)
        {
            RecommenderContactInfo info = null;

            while (cursor.moveToNext())
            {
                String lookup = cursor.getString(0);
                info = contacts.get(lookup);
                
                if (info != null)
                {
                    info.addToRank(50);
                    info.isFavoriteContact = true;
                }
            }

             cursor.close();   
        }
    }

    /**
     * The last name is passed as a LIKE pattern with no wildcards added. It therefore matches a
     * family name equal to it, case-insensitively for ASCII under SQLite LIKE, and any % or _ in
     * it act as wildcards. Each matching name row adds 15.
     */
    private void addLastNameMatchRank(HashMap<String, RecommenderContactInfo> contacts, String lastName, ContentResolver cr)
	{
    	if(!TextUtils.isEmpty(lastName))
    	{
            String[] projection =
            {
                Contacts.LOOKUP_KEY //0
            };

            String selection = Data.MIMETYPE + " = ? AND " + CommonDataKinds.StructuredName.FAMILY_NAME + " like ?";
                
    		String[] selectionArgs =
    		{
    	          CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
    	          lastName
    		};
    		
    		//find the contacts whose last name matches the user's
            Cursor cursor = cr.query(
                                        Data.CONTENT_URI, 
                                        projection,
                                        selection, 
                                        selectionArgs,
                                        null
                                    );

    		if (cursor != null)
    		{
    		    RecommenderContactInfo info = null;
    		    
                while (cursor.moveToNext())
    			{
    				String lookup = cursor.getString(0);
    				//find the contact by lookup, and update its score
    				info = contacts.get(lookup);
    				
    				if (info != null)
    				{
    					info.addToRank(15);
    					info.hasMatchingLastName = true;
    				}
    			}
    			
    			cursor.close();
    		}
    	}
	}

    /**
     * Adds 50 once to each contact whose display name holds one of the family nicknames from the
     * string array resource as a whole word at its start, at its end or as the entire name.
     */
    private void addFamilyNamesRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
    {
        String[] projection =
        {
              Contacts.LOOKUP_KEY //0
            , Contacts.DISPLAY_NAME_PRIMARY //1
        };
            
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        
        // Each nickname is tried three ways: as the whole display name, as its first word and as
        // its last word.
        String[] nicknames = mContext.getResources().getStringArray(R.array.family_nicknames);

        for (int i = 0; i < nicknames.length; i++)
        {
            // OR joins the three patterns of one nickname to those of the next.
            if (i > 0)
                selection.append(" OR ");

            // For a nickname X the clause reads LIKE 'X' OR LIKE 'X %' OR LIKE '% X'.
            // sqlEscapeString quotes each pattern and doubles any single quote inside it.
            selection.append(Contacts.DISPLAY_NAME_PRIMARY + " LIKE ")
                     .append(DatabaseUtils.sqlEscapeString(nicknames[i]))
                     .append(" OR ")
                     .append(Contacts.DISPLAY_NAME_PRIMARY + " LIKE ")
                     .append(DatabaseUtils.sqlEscapeString(nicknames[i] + " %"))
                     .append(" OR ")
                     .append(Contacts.DISPLAY_NAME_PRIMARY + " LIKE ")
                     .append(DatabaseUtils.sqlEscapeString("% " + nicknames[i]));
        }

        // The closing parenthesis makes the phone-number filter apply to every nickname
        // alternative, not just the last one.
        selection.append(") AND " + Phone.HAS_PHONE_NUMBER + " > 0");
        
        //find the contacts whose display name contains a family nickname
        Cursor cursor = cr.query(
                                    Contacts.CONTENT_URI,
                                    projection,
                                    selection.toString(),
                                    null,
                                    null
                                );

        if (cursor != null)
        {
            RecommenderContactInfo info = null;
            
            while (cursor.moveToNext())
            {
                String lookup = cursor.getString(0);
                //find the contact by lookup, and update its score
                info = contacts.get(lookup);
                
                if (info != null)
                {
                    info.addToRank(50);
                    info.hasRelationalNickname = true;
                }
            }
            
            cursor.close();
        }
    }

    /**
     * Family groups are visible, non-deleted groups whose title contains the localized family
     * string anywhere. Every member of each such group gets 50, so a contact in two such groups
     * gets 100.
     */
    private void addFamilyGroupRank(HashMap<String, RecommenderContactInfo> contacts, ContentResolver cr)
	{
        /* 1. Get the family groups
         * For EACH GROUP
         *      1. Get the members of the group
         *      2. For EACH MEMBER
         *          1. Get the contact and add weight score  
         */

        String[] groupProjection = { 
                  ContactsContract.Groups._ID //0
                , ContactsContract.Groups.SOURCE_ID //1
        };

        // only visible groups that are not deleted
        String groupWhere = ContactsContract.Groups.TITLE + " like ?"
                + " AND " + ContactsContract.Groups.GROUP_VISIBLE + " > 0"
                + " AND " + ContactsContract.Groups.DELETED + " = 0";
        
        // The % signs make the title match as a substring; the text is passed as an argument, so
        // its quotes need no escaping.
        String[] groupWhereParams = new String[]{"%" + mContext.getString(R.string.family) + "%"};

        String groupId = null, groupSourceId = null;

        Cursor c = cr.query(ContactsContract.Groups.CONTENT_URI, 
                            groupProjection, 
                            groupWhere, //selection 
                            groupWhereParams, //selectionArgs 
                            null//sortOrder
                           );

        if (c != null) {
            if (c.moveToFirst())
            {
                do {
                    groupId = c.getString(0);
                    groupSourceId = c.getString(1);

                    // Inside a do-while, continue jumps to the moveToNext check, so a group
                    // without an id is skipped rather than ending the loop.
                    if (groupId == null)
                        continue;

                    String memberProjection[] =
                    { 
                        CommonDataKinds.Contactables.LOOKUP_KEY //0 
                    };

                    // Membership rows may point to a group by row id or by source id, so both are
                    // accepted when the group has a source id.
                    String memberWhere = Data.MIMETYPE + " = ?"  //returns contacts of type GroupMembership only 
                            + " AND ("
                            + CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?" //groupId 
                            + (groupSourceId != null
                                    ? " OR " + CommonDataKinds.GroupMembership.GROUP_SOURCE_ID + " = ?" //groupSourceId 
                                    : "")
                            + ")";

                    // The argument count must match the placeholders: three when a source id adds
                    // the OR clause, two otherwise.
                    String[] memberWHereParams = groupSourceId != null
                            ? new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId, groupSourceId }
                            : new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId };

                    Cursor cursor = cr.query(Data.CONTENT_URI, // URI
                                             memberProjection, //projection
                                             memberWhere, //selection
                                             memberWHereParams, //selectionArgs
                                             null
                    );

                    if (cursor != null) {

                        if (cursor.moveToFirst()) {

                            do {
                                String lookupKey = cursor.getString(0);
                                RecommenderContactInfo info = contacts.get(lookupKey);

                                if (info != null)
                                {
                                    info.addToRank(50);
                                    info.isPartOfFamilyGroup = true;
                                }
                            }
                            while (cursor.moveToNext());
                        }

                        cursor.close();
                    }
                }
                while (c.moveToNext());
            }

            c.close();
        }
	}
}
