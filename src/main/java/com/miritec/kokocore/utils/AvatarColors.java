/*
 * Gives avatars a color by index from a fixed five-entry palette, and gives a separate grey.
 */
package com.miritec.kokocore.utils;

import android.graphics.Color;

public class AvatarColors {

    private static final int[] PALETTE = new int[] {
        Color.parseColor("#b7c5ff"),
        Color.parseColor("#e1adf1"),
        Color.parseColor("#97e5fc"),
        Color.parseColor("#ffa4bd"),
        Color.parseColor("#ffb77b")
    };

    private static final int GREY = Color.parseColor("#BDBDBD");

    public static int getColor(int index) {
        // Wraps modulo five, so index 7 gives PALETTE[2]. A negative index leaves a negative
        // remainder and throws ArrayIndexOutOfBoundsException.
        return PALETTE[index % PALETTE.length];
    }

    public static int getGreyColor() {
        return GREY;
    }

}
