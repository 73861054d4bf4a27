// Stand-in for the tooltip library's ToolTip as the code names it (obfuscated com.c.a.d, with d.a = its Builder and letter-named setters).
package com.c.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class d extends ToolTip {

    d(Builder b) {
        super(b);
    }

    /** ToolTip.Builder. */
    public static class a_2 extends ToolTip.Builder {

        public a_2(Context context, View anchorView, ViewGroup root, String message, int position) {
            super(context, anchorView, root, message, position);
        }

        /** setAlign. */
        public a_2 a(int align) {
            setAlign(align);
            return this;
        }

        /** setOffsetX. */
        public a_2 b(int offsetX) {
            setOffsetX(offsetX);
            return this;
        }

        /** setBackgroundColor. */
        public a_2 c(int color) {
            setBackgroundColor(color);
            return this;
        }

        /** setTextColor. */
        public a_2 d(int color) {
            setTextColor(color);
            return this;
        }

        /** setGravity. */
        public a_2 e(int gravity) {
            setGravity(gravity);
            return this;
        }

        /** setTextSize. */
        public a_2 f(int sizeSp) {
            setTextSize(sizeSp);
            return this;
        }

        /** setElevation. */
        public a_2 a(float elevation) {
            setElevation(elevation);
            return this;
        }

        /** build. */
        public d a() {
            return new d(this);
        }
    }
}
