/*
 * Draws a round member avatar with an optional colored status dot near its upper right edge.
 * setFamilyMember works out the member's look before handing the member to the parent: it resets
 * color, tint and filter, turns stale members other than the current user gray, and picks the off
 * color or the error color for the dot. draw lets the parent paint the avatar and then adds the
 * dot when a color was chosen. Colors, sizes and the paint are static, so all instances share
 * them.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.FamilyMember;

public class StatusAvatarDrawable extends RoundAvatarDrawable {
    private static int sStatusIconSize;
    private static int sStatusIconStrokeSize;

    private static Paint sStatusPaint;

    private static int sOffColor;
    private static int sErrorColor;

    private final Context mContext;
    /**
     * Color of the status dot; 0 means no dot is drawn.
     */
    private int mStatusColor;

    public StatusAvatarDrawable(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void loadResources(Resources resources) {
        super.loadResources(resources);

        // Load the shared resources only once.
        if (!hasLoadedResources()) {
            sOffColor = resources.getColor(R.color.grape_status_off);
            sErrorColor = resources.getColor(R.color.grape_status_error);
            sStatusIconSize = resources.getDimensionPixelSize(R.dimen.grape_avatar_status_icon_size);
            sStatusIconStrokeSize = resources.getDimensionPixelSize(R.dimen.grape_avatar_status_icon_stroke_size);

            sStatusPaint = new Paint();
            sStatusPaint.setAntiAlias(true);
        }

        // Runs on every call, so the drawable starts tinted with the error color until
        // setFamilyMember resets the tint.
        DrawableCompat.setTint(this, sErrorColor);
    }

    @Override
    protected boolean hasLoadedResources() {
        // True only when the parent's resources are loaded and the status paint exists, which the
        // block above creates last.
        return super.hasLoadedResources() && sStatusPaint != null;
    }

    @Override
    public void setFamilyMember(FamilyMember circleMember) {
        // Resetting first keeps a reused drawable from carrying the previous member's dot, tint or
        // gray filter, and leaves it plain for a null member.
        mStatusColor = 0;
        DrawableCompat.setTint(this, 0);
        setColorFilter(null);
        if (circleMember != null) {
            boolean currentUser = circleMember.isCurrentUser(mContext);
            // Make all STALE member images gray scale (except current user).
            if (!currentUser && circleMember.getState() == FamilyMember.State.STALE) {
                final ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                setColorFilter(new ColorMatrixColorFilter(matrix));
            }
            FamilyMember.State state = circleMember.getState();
            // Show the off icon if the member stopped sharing location or, except for the current user, logged out.
            if ((state == FamilyMember.State.ACTIVE && !circleMember.features.shareLocation) ||
                    (!currentUser && state == FamilyMember.State.STALE && circleMember.issues.type == FamilyMember.Issues.Type.LOGGED_OUT)) {
                mStatusColor = sOffColor;
            } else if (!currentUser && state == FamilyMember.State.STALE) {
                // Add red icon everywhere (except for current user) if the user has not been refreshed.
                mStatusColor = sErrorColor;
                DrawableCompat.setTint(this, sErrorColor);
            }
        }

        super.setFamilyMember(circleMember);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw image.
        Rect bounds = canvas.getClipBounds();
        super.draw(canvas);

        // Draw status if needed.
        mMemberList.size();
        if (mStatusColor != 0) {
            // Example: 100 px bounds give center 50; at -36 degrees cos is about 0.809 and sin
            // about -0.588, so the dot sits at (90, 21), up and to the right since canvas y grows
            // downward.
            int centerX = (int) (bounds.width()/2F);
            int centerY = (int) (bounds.height()/2F);
            // Upper right position on the avatar circle.
        	double radians = -0.6283185307179586;
            int x = centerX + (int)(Math.cos(radians) * centerX);
            int y = centerY + (int)(Math.sin(radians) * centerY);

            // Draw the border.
            sStatusPaint.setColor(Color.WHITE);
            // The white circle is wider than the colored one by the stroke size, leaving a white
            // ring half a stroke wide on each side.
            canvas.drawCircle(x, y, (sStatusIconSize + sStatusIconStrokeSize)/2.0F, sStatusPaint);

            // Draw the circle.
            sStatusPaint.setColor(mStatusColor);
            canvas.drawCircle(x, y, sStatusIconSize/2F, sStatusPaint);
        }
    }
}
