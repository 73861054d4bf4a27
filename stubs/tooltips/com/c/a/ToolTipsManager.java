// Stand-in for the tooltip library's ToolTipsManager (in the package the code uses): shows a tip as a TextView in the tip's root layout next to its anchor, and dismisses it by anchor. Letter-named methods are the ones the code calls.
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

public class ToolTipsManager {

    /** Told when a tip goes away: a(view, anchorViewId, byUser) is onTipDismissed. */
    public interface TipListener {

        void a(View view, int anchorViewId, boolean byUser);
    }

    private final Map<Integer, View> tips = new HashMap<>();

    /** Adds the tip to its root layout and places it once measured; returns the tip view. */
    public View show(final ToolTip tip) {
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

    private static void place(ToolTip tip, View view) {
        Rect anchor = new Rect();
        tip.anchorView.getDrawingRect(anchor);
        tip.rootView.offsetDescendantRectToMyCoords(tip.anchorView, anchor);
        int w = view.getWidth();
        int h = view.getHeight();
        float x;
        float y;
        switch (tip.position) {
            case ToolTip.POSITION_ABOVE:
                x = alignX(tip, anchor, w);
                y = anchor.top - h;
                break;
            case ToolTip.POSITION_LEFT_TO:
                x = anchor.left - w;
                y = anchor.centerY() - h / 2f;
                break;
            case ToolTip.POSITION_RIGHT_TO:
                x = anchor.right;
                y = anchor.centerY() - h / 2f;
                break;
            case ToolTip.POSITION_BELOW:
            default:
                x = alignX(tip, anchor, w);
                y = anchor.bottom;
                break;
        }
        view.setX(Math.max(0, Math.min(tip.rootView.getWidth() - w, x + tip.offsetX)));
        view.setY(Math.max(0, y));
        view.setVisibility(View.VISIBLE);
    }

    private static float alignX(ToolTip tip, Rect anchor, int width) {
        switch (tip.align) {
            case ToolTip.ALIGN_LEFT:
                return anchor.left;
            case ToolTip.ALIGN_RIGHT:
                return anchor.right - width;
            default:
                return anchor.centerX() - width / 2f;
        }
    }

    /** show. */
    public View a(ToolTip tip) {
        return show(tip);
    }

    /** dismiss. */
    public boolean a(View anchorView) {
        return dismiss(anchorView);
    }

    /** Removes the tip shown for this anchor; true if there was one. */
    public boolean dismiss(View anchorView) {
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
