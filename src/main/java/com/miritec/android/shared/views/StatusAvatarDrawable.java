/*
 * Round avatar drawable that shows a member in greyscale in two cases: the member is someone other
 * than the current user and is in the STALE state, or the member doesn't share location.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.core.graphics.drawable.DrawableCompat;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.utils360.error_handling.Preconditions;

public class StatusAvatarDrawable extends RoundAvatarDrawable {

    private final Context mContext;

    public StatusAvatarDrawable(Context context, int circleRadius) {
        super(context, circleRadius);
        mContext = context;
    }

    @Override
    public void setFamilyMember(FamilyMember member) {
        // Clears the tint and filter first, so a previous member's greyscale doesn't carry over to
        // a member who shouldn't get it.
        DrawableCompat.setTint(this, Color.TRANSPARENT);
        setColorFilter(null);
        if (member != null && ((!member.isCurrentUser(mContext) && member.getState() == FamilyMember.State.STALE) ||
                (!member.features.shareLocation))) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all colour.
            matrix.setSaturation(0);
            ColorFilter filter = new ColorMatrixColorFilter(matrix);
            setColorFilter(filter);
        }
        super.setFamilyMember(member);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Checked after drawing: this drawable expects exactly one member.
        Preconditions.assertTrue(mMemberList.size() == 1);
    }

}
