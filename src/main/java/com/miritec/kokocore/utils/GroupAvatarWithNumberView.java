/*
 * Lays out a group's avatars in a triangle of circles using the bitmaps and avatar list that the
 * parent view loads and sorts. A single avatar fills the tile. With two or more, each circle has
 * radius 0.27 of the height and sits at the top centre, bottom left or bottom right. From four
 * avatars on, the bottom-right circle shows a count instead of the third avatar. A save is taken
 * on entry, and each slot restores and re-saves it, so every slot's translation starts from the
 * tile's origin.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.miritec.kokocore.R;
import com.miritec.utils360.TextFitter;

/**
 * Draws up to three avatars as sub-tiles within an avatar view; with more than three avatars
 * the third slot shows the number of remaining avatars instead.
 */
public class GroupAvatarWithNumberView extends GroupAvatarView
{

    public GroupAvatarWithNumberView(Context context)
    {
        super(context);
    }

    public GroupAvatarWithNumberView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        // An empty or null list restores the save taken above before returning, so saves and
        // restores stay balanced.
        int num = avatars != null ? avatars.size() : 0;
        if (num <= 0)
        {
            canvas.restore();
            return;
        }

        final int width = getWidth();
        final int height = getHeight();

        // spacing for between borders
        final float pixelSpacingTiles = dpToPx(getResources(), 2f);
        // center of the tile
        final float midPointX = width * 0.5f;
        final float midPointY = height * 0.5f;

        float percent = 0.54f;
        // For example, a height of 100 px gives a radius of 27 and a diameter of 54, leaving room
        // for two circles side by side plus spacing.
        final float FULL_RADIUS = height * percent * 0.5f;

        Paint roundPaint = new Paint();
        roundPaint.setAntiAlias(true);

        if (num >= 1)
        {
            // First avatar
            Bitmap avatarBitmap = bitmaps.get(0);
            if (num == 1)
            {
                // For a single avatar, the avatar is the full width
                if (avatarBitmap != null)
                {
                    // A border width of 0 draws no white ring, and the bitmap is scaled into a
                    // circle whose radius is half the height.
                    drawBitmapAvatar(avatarBitmap, canvas, midPointX, midPointY, midPointY, 0, roundPaint);
                }
                else
                {
                    // Draw string placeholder for the missing bitmap; use precalculated midpoints relative to the whole tile
                    drawInfoAvatar(avatars.get(0), canvas, width, midPointX, midPointY, midPointX, 0,
                        showInitialForSingleAvatar);
                }
            }
            else
            {
                // top center slot
                canvas.translate(midPointX - FULL_RADIUS - pixelSpacingTiles, pixelSpacingTiles);
                // After the translation above, a centre of (FULL_RADIUS, FULL_RADIUS) puts the
                // circle at the horizontal middle, just below the top edge.
                if (avatarBitmap != null)
                {
                    drawBitmapAvatar(avatarBitmap, canvas, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                        roundPaint);
                }
                else
                {
                    drawInfoAvatar(avatars.get(0), canvas, FULL_RADIUS * 2, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles, true);
                }
            }
        }

        if (num >= 2)
        {
            // second avatar in the bottom left slot
            Bitmap avatarBitmap = bitmaps.get(1);
            canvas.restore();
            canvas.save();
            // The origin moves to the bottom-left slot. With a height of 100 and a density of 1,
            // spacing is 2.5 and the y offset is 100 - 2 * 29.5 = 41, so the centre lands at y =
            // 68 and the ring ends at 97.5.
            canvas.translate(pixelSpacingTiles, height - (FULL_RADIUS + pixelSpacingTiles) * 2);
            if (avatarBitmap != null)
            {
                drawBitmapAvatar(avatarBitmap, canvas, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                    roundPaint);
            }
            else
            {
                drawInfoAvatar(avatars.get(1), canvas, FULL_RADIUS * 2, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS,
                    pixelSpacingTiles, true);
            }
        }

        if (num >= 3)
        {
            int numMore = num - 2;
            // third avatar, or the number of remaining avatars, in the bottom right slot
            Bitmap avatarBitmap = bitmaps.get(2);
            canvas.restore();
            canvas.save();
            // The same distance from the right and bottom edges mirrors the bottom-left slot into
            // the bottom-right corner.
            float distance = 2 * (FULL_RADIUS + pixelSpacingTiles);
            canvas.translate(width - distance, height - distance);

            if (avatarBitmap != null)
            {
                // numMore > 1 only when there are at least four avatars; five avatars give a badge
                // for 3. The badge replaces the third avatar even when its bitmap has loaded.
                if (numMore > 1)
                {
                    drawOverflowAvatar(numMore, canvas, 2 * FULL_RADIUS, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles);
                }
                else
                {
                    drawBitmapAvatar(avatarBitmap, canvas, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                        roundPaint);
                }
            }
            else
            {
                if (numMore > 1)
                {
                    drawOverflowAvatar(numMore, canvas, 2 * FULL_RADIUS, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles);
                }
                else
                {
                    drawInfoAvatar(avatars.get(2), canvas, FULL_RADIUS * 2, FULL_RADIUS, FULL_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles, true);
                }
            }
        }
        canvas.restore();
    }

    // Draw the given number of remaining avatars
    protected void drawOverflowAvatar(int num, Canvas canvas, float width, float centerX, float centerY, float radius,
                                      float borderWidth)
    {
        Paint roundedInfoPaint = new Paint();
        // The badge always uses this fixed colour, whatever the avatars' own colours are.
        roundedInfoPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_500));
        canvas.drawCircle(centerX, centerY, radius + borderWidth, borderPaint);
        canvas.drawCircle(centerX, centerY, radius, roundedInfoPaint);

        String avatarText = getResources().getString(R.string.avatar_plus_text, num);
        // take 70% of tile width for text to not draw over the edge of the tile
        float percentUse = 0.7f;
        // textPaint is static and shared with every GroupAvatarView, so the size set here stays
        // until the next draw sets it again. The fitted size is never allowed below minTextSize.
        textPaint.setTextSize(Math.max(minTextSize, TextFitter.fitTextSize(avatarText,
            percentUse * width, maxTextSize, textPaint)));
        // The ascent is negative, so this shifts the baseline to centre the glyphs on centerY. For
        // example, an ascent of -20 and a descent of 5 put the baseline 7.5 px below centerY.
        canvas.drawText(avatarText, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
