package com.miritec.android.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;

/**
 * Represents a drawable that shows a location badge (stale or paused) meant to be drawn on top of an
 * avatar.  The icon is rendered at the upper right-hand side of the bounds.  The stale badge appears
 * for a stale member; otherwise the paused badge appears when the member does not share location.
 */
public class LocationBadgeDrawable extends Drawable {
    private Drawable icon;
    private DrawableState constantState;

    public LocationBadgeDrawable(Context context, FamilyMember member) {
        boolean isStale = (member.getState() == FamilyMember.State.STALE);

        if (isStale) {
            icon = context.getResources().getDrawable(R.drawable.avatar_location_stale);
        }
        else if (!member.features.shareLocation) {
            icon = context.getResources().getDrawable(R.drawable.avatar_location_paused);
        }

        constantState = new DrawableState();
    }

    private LocationBadgeDrawable(Drawable icon) {
        this.icon = icon;
        constantState = new DrawableState();
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            return;
        }

        Rect bounds = new Rect(getBounds());
        if (icon.getIntrinsicHeight() * 2 > bounds.height()) {
            // Icon is going to be too large to fit nicely within the bounds
            float scale = (bounds.height() / 2f) / (float) icon.getIntrinsicHeight();
            bounds.left = bounds.right - (int) Math.floor(icon.getIntrinsicWidth() * scale);
            bounds.bottom = bounds.top + (int) Math.floor(icon.getIntrinsicHeight() * scale);
        }
        else {
            // Icon size is good. Place at top right corner, shifted slightly outward.
            bounds.left = (bounds.right - icon.getIntrinsicWidth()) + 3;
            bounds.right += 3;
            bounds.bottom = (bounds.top + icon.getIntrinsicHeight()) - 2;
            bounds.top -= 2;
        }
        icon.setBounds(bounds);

        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon == null) {
            return;
        }

        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // We don't support color filters
    }

    @Override
    public int getOpacity() {
        if (icon == null) {
            return PixelFormat.UNKNOWN;
        }
        else {
            return icon.getOpacity();
        }
    }

    @Override
    public ConstantState getConstantState() {
        return constantState;
    }

    private class DrawableState extends ConstantState {
        public Drawable newDrawable() {
            return new LocationBadgeDrawable(
                    (icon == null) ? null : icon.getConstantState().newDrawable());
        }

        public int getChangingConfigurations() {
            return 0;
        }
    }
}
