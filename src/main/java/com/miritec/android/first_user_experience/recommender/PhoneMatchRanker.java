/*
 * Scores one contact by searching a phone number, stripped to digits only, for a given digit run.
 * If the two characters after the match equal ninthDigit, it adds 50 and sets hasMatching8Digits;
 * if only the run matches, it adds 10 and sets hasMatching6Digits.
 */
package com.miritec.android.first_user_experience.recommender;

import android.text.TextUtils;

import com.miritec.android.core.models.RecommenderContactInfo;
import com.miritec.android.shared.utils.I18nPhoneUtils;

public class PhoneMatchRanker {

    public static void rankContact(String firstEightDigits, String ninthDigit, RecommenderContactInfo recommenderContactInfo, String friendPhone) {
        if(!TextUtils.isEmpty(friendPhone)){
            friendPhone = I18nPhoneUtils.stripNonDigits(friendPhone);
            // Example: "(12) 3456-7890" becomes "1234567890"; with the run "12345678" the match
            // ends at index 8, and "90" is compared with ninthDigit.
            int matchPosition = friendPhone.indexOf(firstEightDigits);
            if (matchPosition > -1){
                matchPosition += firstEightDigits.length();
                // Only the first occurrence counts. If fewer than two characters follow it, the
                // weaker score applies; a null or empty phone leaves the contact unchanged.
                if (friendPhone.length() >= matchPosition+2
                        && TextUtils.equals(friendPhone.subSequence(matchPosition, matchPosition+2), ninthDigit)){
                    recommenderContactInfo.addToRank(50);
                    recommenderContactInfo.hasMatching8Digits = true;
                } else {
                    recommenderContactInfo.addToRank(10);
                    recommenderContactInfo.hasMatching6Digits = true;
                }
            }
        }
    }


}
