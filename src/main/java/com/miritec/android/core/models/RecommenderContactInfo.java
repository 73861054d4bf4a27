/*
 * Holds one address-book contact to be ranked as a recommendation: identity fields, phone and
 * email lists, boolean recommendation factors and a running score. The REC_RANK_ constants are
 * point weights. Nothing in the class reads the factors, so callers add weights through addToRank
 * and read the total with getRecommendedRank.
 */
package com.miritec.android.core.models;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class RecommenderContactInfo
{
    public static final int REC_RANK_PHONE_MATCH_8 = 50;
    public static final int REC_RANK_PHONE_MATCH_6 = 10;

    public static final int REC_RANK_HAS_ADDRESS = 2;
    public static final int REC_RANK_HAS_IMAGE = 4;
    public static final int REC_RANK_HAS_EMAIL = 5;
    public static final int REC_RANK_MULTIPLE_PHONES = 7;
    public static final int REC_RANK_LAST_NAME_MATCH = 15;
    public static final int REC_RANK_TOP_20_CONTACTED = 10;
    public static final int REC_RANK_TOP_5_CONTACTED = 40;
    public static final int REC_RANK_RELATIONAL_NICKNAME = 50;
    public static final int REC_RANK_CUSTOM_RINGTONE = 20;
    public static final int REC_RANK_FAVORITE_CONTACT = 50;
    public static final int REC_RANK_FAMILY_GROUP = 50;
    public static final int REC_RANK_HAS_RELATION = 50;

    public String lookupKey;

    public String name;
    public String firstName;
    public String lastName;
    public List<String> phones = new LinkedList<>();
    public List<String> emails = new LinkedList<>();
    public String imageUri;

    /**
     * Starts as COLOR_UNDEFINED (-1) until a caller assigns an index.
     */
    public int colorIndex  = COLOR_UNDEFINED;

    public static final int COLOR_UNDEFINED = -1;

    /* Recommendation factors */
    public boolean hasEmail;
    public boolean hasImage;
    public boolean hasAddress;
    public boolean hasMultiplePhones;

    public boolean hasRelationalNickname;
    public boolean hasCustomRingtone;
    public boolean isFavoriteContact;
    public boolean hasRelation;

    public boolean hasMatching8Digits;
    public boolean hasMatching6Digits;
    public boolean hasMatchingLastName;

    public boolean isTop5Contacted;
    public boolean isTop20Contacted;
    public boolean isPartOfFamilyGroup;

    public boolean isRecommendedContact;
    public boolean isManuallyAdded;
    public boolean isSelected;

    private int mRecommendationRank = 0;

    /**
     * The lists are public and reassignable, so getPhone and getEmail guard against null and
     * return the first entry, or an empty string.
     */
    public String getPhone()
    {
        return phones != null && !phones.isEmpty() ? phones.get(0) : "";
    }
    public String getEmail()
    {
        return emails != null && !emails.isEmpty() ? emails.get(0) : "";
    }

    public void addToRank(int rankPoints)
    {
        // No bounds are applied: negative points lower the score, and int addition wraps on
        // overflow.
        mRecommendationRank = mRecommendationRank + rankPoints;
    }
    public void resetRecommendationRank()
    {
        mRecommendationRank = 0;
    }
    public int getRecommendedRank()
    {
        return mRecommendationRank;
    }

    /**
     * Joins the first phone, a colon and the non-empty name parts, then trims. Phone "555" with
     * only firstName "Sam" gives "555:Sam " trimmed to "555:Sam"; with no phone and no names the
     * result is ":".
     */
    public String getIdentifier()
    {
        String identifier = getPhone() + ":";
        identifier += TextUtils.isEmpty(name) ? "" : name + " ";
        identifier += TextUtils.isEmpty(firstName) ? "" : firstName + " ";
        identifier += TextUtils.isEmpty(lastName) ? "" : lastName;
        identifier = identifier.trim();
        return identifier;
    }
}
