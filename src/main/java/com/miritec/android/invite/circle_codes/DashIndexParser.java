/*
 * Finds where the dashes in a code sit, recording for each dash the index of the non-dash
 * character just before it, with only non-dash characters counted.
 */
package com.miritec.android.invite.circle_codes;

import android.text.TextUtils;

import java.util.HashSet;

public class DashIndexParser {
    public static HashSet<Integer> parseDashIndexes(String code) {
        // Starts at -1 so the first non-dash character is index 0. For "AB-CD": A gives 0, B gives
        // 1, and the dash adds 1, so the result is {1}. A leading dash adds -1, consecutive dashes
        // give one entry, and a null or empty code gives an empty set.
        int index = -1;
        HashSet<Integer> dashSet = new HashSet<>();
        if (!TextUtils.isEmpty(code)) {
            for (char c : code.toCharArray()) {
                if (c == '-') {
                    dashSet.add(index);
                } else {
                    index++;
                }
            }
        }
        return dashSet;
    }
}
