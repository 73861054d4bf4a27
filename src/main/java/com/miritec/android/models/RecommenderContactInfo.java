/*
 * Holds one address-book contact together with boolean signals and a running score used to rank it
 * as a suggestion. Callers add the REC_RANK weights through addToRank and clear the score with
 * resetRecommendationRank. An instance can be built empty or copied from a Contact. getPhone and
 * getEmail return the first entry or an empty string.
 */
package com.miritec.android.models;

import com.miritec.android.ui.addmember.Contact;

import java.util.LinkedList;
import java.util.List;

/** Contact information used when recommending members to invite. */
public class RecommenderContactInfo {

  public String lookupKey;
  public String name;
  public String firstName;
  public String lastName;

  // All phones and emails.
  public List<String> phones;
  public List<String> emails;

  public boolean isSelected;
  /**
   * Stays at COLOR_UNDEFINED (-1) until a color is assigned.
   */
  public int colorIndex = COLOR_UNDEFINED;
  public String imageUri;

  // Recommendation heuristics.
  public static final int COLOR_UNDEFINED = -1;
  /**
   * Each weight is meant to be added once per matching signal. For example, a favorite contact
   * (50) with an image (4) and an email (5) scores 59. An eight-digit phone match weighs 50
   * against 10 for six digits.
   */
  public static final int REC_RANK_HAS_ADDRESS = 2;
  public static final int REC_RANK_HAS_IMAGE = 4;
  public static final int REC_RANK_HAS_EMAIL = 5;
  public static final int REC_RANK_PHONE_MATCH_6 = 10;
  public static final int REC_RANK_MULTIPLE_PHONES = 7;
  public static final int REC_RANK_LAST_NAME_MATCH = 15;
  public static final int REC_RANK_CUSTOM_RINGTONE = 20;
  public static final int REC_RANK_TOP_20_CONTACTED = 10;
  public static final int REC_RANK_TOP_5_CONTACTED = 40;
  public static final int REC_RANK_HAS_RELATION = 50;
  public static final int REC_RANK_RELATIONAL_NICKNAME = 50;
  public static final int REC_RANK_FAMILY_GROUP = 50;
  public static final int REC_RANK_FAVORITE_CONTACT = 50;
  public static final int REC_RANK_PHONE_MATCH_8 = 50;

  public boolean isRecommendedContact;

  public boolean hasAddress;
  public boolean hasImage;
  public boolean hasEmail;
  public boolean hasMatching6Digits;
  public boolean hasMatching8Digits;
  public boolean hasMultiplePhones;
  public boolean hasMatchingLastName;
  public boolean hasCustomRingtone;
  public boolean isTop20Cotnacted;
  public boolean isTop5Cotnacted;
  public boolean isPartOfFamilyGroup;
  public boolean hasRelation;
  public boolean hasRelationalNickname;
  public boolean isFavoriteContact;

  // Never assign directly. Use add and reset.
  private int mRecommendationRank;

  public RecommenderContactInfo() {
    mRecommendationRank = 0;
    phones = new LinkedList<String>();
    emails = new LinkedList<String>();
  }

  /**
   * The contact's lists replace the empty LinkedLists created by this(), so they may be null;
   * getPhone and getEmail guard against that.
   */
  public RecommenderContactInfo(Contact contact) {
    this();
    this.lookupKey = contact.getLookupKey();
    this.name = contact.getFullName();
    this.firstName = contact.getFirstName();
    this.lastName = contact.getLastName();
    this.emails = contact.getEmails();
    this.phones = contact.getPhones();
  }

  public String getPhone() {
    return (phones == null || phones.isEmpty()) ? "" : phones.get(0);
  }

  public String getEmail() {
    return (emails == null || emails.isEmpty()) ? "" : emails.get(0);
  }

  /**
   * Accumulates without a bound, and a negative value lowers the rank.
   */
  public void addToRank(int rankBalance) {
    mRecommendationRank += rankBalance;
  }

  public void resetRecommendationRank() {
    mRecommendationRank = 0;
  }

  public int getRecommendedRank() {
    return mRecommendationRank;
  }
}
