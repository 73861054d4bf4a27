// Stand-in for the tooltip library's ToolTip (in the package the code uses) and its Builder: a message shown next to an anchor view inside a root layout. Letter-named builder methods are the ones the code calls.
package com.c.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {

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

    protected ToolTip(Builder b) {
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

    public static class Builder {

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

        public Builder(Context context, View anchorView, ViewGroup root, String message, int position) {
            this.context = context;
            this.anchorView = anchorView;
            this.rootView = root;
            this.message = message;
            this.position = position;
        }

        /** setAlign. */
        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        /** setOffsetX, in pixels. */
        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /** setBackgroundColor. */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** setTextColor. */
        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** setGravity: 0 center, 1 left, 2 right, of the text in the tip. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** setTextSize, in sp. */
        public Builder setTextSize(int sizeSp) {
            this.textSizeSp = sizeSp;
            return this;
        }

        /** setElevation, in pixels. */
        public Builder setElevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
