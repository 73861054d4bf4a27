// Stand-in for the tooltip library's ToolTipsManager as the code names it (obfuscated com.c.a.g): shows a tip as a TextView in the tip's root layout next to its anchor, and dismisses it by anchor.
package com.c.a;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class g {

    /** ToolTipsManager.TipListener. */
    public interface a_2 {

        /** onTipDismissed(view, anchorViewId, byUser). */
        void a(View view, int anchorViewId, boolean byUser);
    }

    private final Map<Integer, View> tips = new HashMap<>();

    /** show: adds the tip to its root layout and places it once measured; returns the tip view. */
    public View a(final d tip) {
        if (tips.containsKey(tip.anchorView.getId())) {
            return tips.get(tip.anchorView.getId());
        }
        final TextView view = new TextView(tip.context);
        view.setText(tip.message);
        view.setTextColor(tip.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tip.textSizeSp);
        view.setGravity(tip.gravity == 1 ? Gravity.START : tip.gravity == 2 ? Gravity.END : Gravity.CENTER);
        int pad = (int) (8 * tip.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tip.backgroundColor);
        background.setCornerRadius(pad / 2f);
        view.setBackground(background);
        view.setElevation(tip.elevation);
        view.setVisibility(View.INVISIBLE);
        tip.rootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tips.put(tip.anchorView.getId(), view);
        view.post(() -> place(tip, view));
        return view;
    }

    private static void place(d tip, View view) {
        Rect anchor = new Rect();
        tip.anchorView.getDrawingRect(anchor);
        tip.rootView.offsetDescendantRectToMyCoords(tip.anchorView, anchor);
        int w = view.getWidth();
        int h = view.getHeight();
        float x;
        float y;
        switch (tip.position) {
            case d.POSITION_ABOVE:
                x = alignX(tip, anchor, w);
                y = anchor.top - h;
                break;
            case d.POSITION_LEFT_TO:
                x = anchor.left - w;
                y = anchor.centerY() - h / 2f;
                break;
            case d.POSITION_RIGHT_TO:
                x = anchor.right;
                y = anchor.centerY() - h / 2f;
                break;
            case d.POSITION_BELOW:
            default:
                x = alignX(tip, anchor, w);
                y = anchor.bottom;
                break;
        }
        view.setX(Math.max(0, Math.min(tip.rootView.getWidth() - w, x + tip.offsetX)));
        view.setY(Math.max(0, y));
        view.setVisibility(View.VISIBLE);
    }

    private static float alignX(d tip, Rect anchor, int width) {
        switch (tip.align) {
            case d.ALIGN_LEFT:
                return anchor.left;
            case d.ALIGN_RIGHT:
                return anchor.right - width;
            default:
                return anchor.centerX() - width / 2f;
        }
    }

    /** dismiss: removes the tip shown for this anchor; true if there was one. */
    public boolean a(View anchorView) {
        View view = tips.remove(anchorView.getId());
        if (view == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return true;
    }
}
