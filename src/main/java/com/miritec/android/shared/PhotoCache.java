/*
 * Builds per-member photo file names; for member id "42", photoFileName returns "photo42.png".
 */
package com.miritec.android.shared;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class PhotoCache {

    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static String photoFileName(String memberId) {
        return "photo" + memberId + ".png";
    }
}
