// Stand-in for the tooltip library's ToolTip as the code names it (obfuscated com.c.a.d, with d.a = its Builder): a message shown next to an anchor view inside a root layout.
package com.c.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class d {

    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    public static final int POSITION_LEFT_TO = 3;
    public static final int POSITION_RIGHT_TO = 4;

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    final Context context;
    final View anchorView;
    final ViewGroup rootView;
    final String message;
    final int position;
    final int align;
    final int offsetX;
    final int backgroundColor;
    final int textColor;
    final int textSizeSp;
    final float elevation;
    final int gravity;

    private d(a_2 b) {
        this.context = b.context;
        this.anchorView = b.anchorView;
        this.rootView = b.rootView;
        this.message = b.message;
        this.position = b.position;
        this.align = b.align;
        this.offsetX = b.offsetX;
        this.backgroundColor = b.backgroundColor;
        this.textColor = b.textColor;
        this.textSizeSp = b.textSizeSp;
        this.elevation = b.elevation;
        this.gravity = b.gravity;
    }

    /** ToolTip.Builder. */
    public static class a_2 {

        private final Context context;
        private final View anchorView;
        private final ViewGroup rootView;
        private final String message;
        private final int position;
        private int align = ALIGN_CENTER;
        private int offsetX;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private int textSizeSp = 14;
        private float elevation;
        private int gravity = 0;

        public a_2(Context context, View anchorView, ViewGroup root, String message, int position) {
            this.context = context;
            this.anchorView = anchorView;
            this.rootView = root;
            this.message = message;
            this.position = position;
        }

        /** setAlign. */
        public a_2 a(int align) {
            this.align = align;
            return this;
        }

        /** setOffsetX, in pixels. */
        public a_2 b(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /** setBackgroundColor. */
        public a_2 c(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** setTextColor. */
        public a_2 d(int color) {
            this.textColor = color;
            return this;
        }

        /** setGravity: 0 center, 1 left, 2 right, of the text in the tip. */
        public a_2 e(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** setTextSize, in sp. */
        public a_2 f(int sizeSp) {
            this.textSizeSp = sizeSp;
            return this;
        }

        /** setElevation, in pixels. */
        public a_2 a(float elevation) {
            this.elevation = elevation;
            return this;
        }

        /** build. */
        public d a() {
            return new d(this);
        }
    }
}
