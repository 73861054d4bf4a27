package com.miritec.kokocore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helpers shared by the Koko views: finding the hosting activity, the system bar insets, and
 * giving the text views of a freshly inflated view the Koko typeface.
 */
public class KokoViewHelper {

    /**
     * The font family of Koko's text; each text view keeps its own style (bold, italic).
     */
    private static final String FONT_FAMILY = "sans-serif";

    private KokoViewHelper() {
    }

    /**
     * The Activity found by unwrapping the context, or null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Height of the status bar in pixels, 0 when the platform has none.
     */
    public static int getTopInset(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /**
     * Height of the navigation bar in pixels, 0 when the platform has none.
     */
    public static int getBottomInset(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /**
     * Applies the Koko typeface to the view and every text view inside it. Call it after the
     * layout has been inflated and bound, so it reaches every text view.
     */
    public static void applyFonts(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(Typeface.create(FONT_FAMILY, current != null ? current.getStyle() : Typeface.NORMAL));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFonts(group.getChildAt(i));
            }
        }
    }

    public static void applyStyle(View view) {
        applyFonts(view);
    }

    public static void setup(View view) {
        applyFonts(view);
    }

    public static void setupView(View view) {
        applyFonts(view);
    }

    public static void initViews(View view) {
        applyFonts(view);
    }

    private static int systemDimension(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
