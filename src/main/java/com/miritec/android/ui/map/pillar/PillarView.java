/*
 * Base card for each pillar in the adapter's list. Subclasses supply a layout resource, a view
 * type id and whether they should appear, and each constructor calls init() to style the card and
 * inflate getLayout() into it.
 */
package com.miritec.android.ui.map.pillar;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;

public abstract class PillarView extends LinearLayout {
    /**
     * The nine constants take the distinct values 0 through 8. PillarAdapter uses them as
     * RecyclerView view types, so each subclass returns its own.
     */
    public static final int PILLAR_VIEW_TYPE_ADD_HOME = 3;
    public static final int PILLAR_VIEW_TYPE_CONNECTED_HOME = 6;
    public static final int PILLAR_VIEW_TYPE_CONSECUTIVE_ACTION_AVATAR = 7;
    public static final int PILLAR_VIEW_TYPE_CONSECUTIVE_ACTION_MESSAGE = 8;
    public static final int PILLAR_VIEW_TYPE_FAMILY = 0;
    public static final int PILLAR_VIEW_TYPE_IN_PERSON_SETUP = 2;
    public static final int PILLAR_VIEW_TYPE_LIVE_ADVISOR = 4;
    public static final int PILLAR_VIEW_TYPE_LOGOUT = 5;
    public static final int PILLAR_VIEW_TYPE_START_CONVERSATION = 1;

    public abstract int getLayout();

    public abstract int getViewType();

    public abstract boolean shouldShow();

    public PillarView(Context context) {
        super(context);
        init(context);
    }

    public PillarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PillarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * This runs from the superclass constructor, before any subclass field initializers have run.
     * A subclass's getLayout() must therefore return a constant and not depend on its own fields.
     */
    protected void init(Context context) {
        Resources res = context.getResources();
        setBackgroundColor(res.getColor(R.color.grape_background));
        ViewCompat.setElevation(this, res.getDimensionPixelSize(R.dimen.grape_pillar_card_elevation));
        // The card fills the parent's width, wraps its height, and the bottom margin spaces it
        // from the next card.
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.setMargins(0, 0, 0, res.getDimensionPixelSize(R.dimen.grape_pillar_card_margin));
        setLayoutParams(lp);
        // Passing true attaches the inflated layout as children of this card.
        LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
    }
}
