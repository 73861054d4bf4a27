/*
 * Base for the map's card views. Each subclass supplies its layout resource, a view-type number
 * and a visibility check, and every constructor calls init, which styles the card and inflates
 * that layout into it. PillarAdapter uses the type numbers as RecyclerView view types and looks
 * cards up by them.
 */
package com.miritec.android.map.pillar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.belroria.android.friendlocator.R;

public abstract class PillarView extends LinearLayout
{
    public static final int PILLAR_VIEW_TYPE_FAMILY = 0;
    public static final int PILLAR_VIEW_TYPE_START_CONVERSATION = 1;
    public static final int PILLAR_VIEW_TYPE_IN_PERSON_SETUP = 2;
    public static final int PILLAR_VIEW_TYPE_ADD_HOME = 3;
    public static final int PILLAR_VIEW_TYPE_LIVE_ADVISOR = 4;
    public static final int PILLAR_VIEW_TYPE_LOGOUT = 5;
    public static final int PILLAR_VIEW_TYPE_CONNECTED_HOME = 6;
    public static final int PILLAR_VIEW_TYPE_CONSECUTIVE_ACTION_AVATAR = 7;
    public static final int PILLAR_VIEW_TYPE_CONSECUTIVE_ACTION_MESSAGE = 8;
    public static final int PILLAR_VIEW_TYPE_ADD_PLACE = 9;
    public static final int PILLAR_VIEW_TYPE_LIVE_ADVISOR_PHOTO = 10;
    public static final int PILLAR_VIEW_TYPE_RATE_LOCATION = 11;
    public static final int PILLAR_VIEW_TYPE_CIRCLE_CODE = 12;
    public static final int PILLAR_VIEW_TYPE_PLUS = 13;
    public static final int PILLAR_VIEW_TYPE_DRIVING_BETA = 14;

    /**
     * init calls this during construction, before subclass fields are assigned, so it must return
     * a constant rather than read instance state.
     */
    public abstract int getLayout();

    public abstract int getViewType();

    public abstract boolean shouldShow();

    public PillarView(Context context)
    {
        super(context);
        init(context);
    }

    public PillarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PillarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context)
    {
        // View Attributes
        Resources resources = context.getResources();
        setBackgroundColor(resources.getColor(R.color.grape_background));
        // The dimension resource is resolved to whole pixels, then cast to float for the
        // elevation.
        float elevation = (float)resources.getDimensionPixelSize(
                R.dimen.grape_pillar_card_elevation);
        ViewCompat.setElevation(this, elevation);

        // Layout Attributes
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = resources.getDimensionPixelSize(R.dimen.grape_pillar_card_margin);
        // Only the bottom margin is set, so stacked cards get a gap between them and none at the
        // sides or top.
        params.setMargins(0, 0, 0, margin);
        setLayoutParams(params);

        // Inflate the child views from layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the layout's contents go inside this LinearLayout, so the card
        // itself is the root of its layout.
        inflater.inflate(getLayout(), this, true);
    }
}
