/*
 * Supplies colors by index from a fixed seven-entry palette, wrapping around when the index runs
 * past the end, plus a separate fallback color; all values are parsed once when the class loads.
 */
package com.miritec.android.shared.ui;

import android.graphics.Color;

import java.util.Random;

public class ColorPalette {

    private static final int PALETTE[] = {
        Color.parseColor("#FFAD70"),
        Color.parseColor("#FF7670"),
        Color.parseColor("#B970FF"),
        Color.parseColor("#FF9470"),
        Color.parseColor("#7B70FF"),
        Color.parseColor("#FF70A9"),
        Color.parseColor("#E070FF")
    };

    private static final int DEFAULT_COLOR = Color.parseColor("#858C91");
    private static Random random = null;

    public static final int getColor(int index) {
        // Expects a non-negative index. Example: index 9 maps to entry 9 % 7 = 2.
        return PALETTE[index % PALETTE.length];
    }

    public static final int getDefaultColor() {
        return DEFAULT_COLOR;
    }

}
