package com.miritec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.family.FamilyMember;

/**
 * The older screens' location badge over a member's avatar (the current screens draw
 * {@link com.miritec.android.shared.ui.LocationBadgeDrawable}): the stale badge for a stale
 * member, else the paused badge when the member does not share location, else nothing. The icon
 * sits at the top right of the bounds.
 */
public class MemberBadgeDrawable extends Drawable {
    private Drawable icon;

    public MemberBadgeDrawable(Context context, FamilyMember member) {
        if (member.state == FamilyMember.State.STALE) {
            icon = context.getResources().getDrawable(R.drawable.avatar_location_stale);
        } else if (!member.shareLocation) {
            icon = context.getResources().getDrawable(R.drawable.avatar_location_paused);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        Rect bounds = new Rect(getBounds());
        if (icon.getIntrinsicHeight() * 2 > bounds.height()) {
            // Scaled to half the bounds' height so it fits.
            float scale = (bounds.height() / 2f) / (float) icon.getIntrinsicHeight();
            bounds.left = bounds.right - (int) Math.floor(icon.getIntrinsicWidth() * scale);
            bounds.bottom = bounds.top + (int) Math.floor(icon.getIntrinsicHeight() * scale);
        } else {
            bounds.left = bounds.right - icon.getIntrinsicWidth();
            bounds.bottom = bounds.top + icon.getIntrinsicHeight();
        }
        icon.setBounds(bounds);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (icon != null) {
            icon.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return icon == null ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }
}
