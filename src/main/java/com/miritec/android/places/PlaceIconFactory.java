/*
 * Draws a round badge for a place into a new bitmap: an outer disc in the stroke colour, a smaller
 * inner disc in the fill colour that leaves a ring of the stroke width, and the place icon centred
 * on top.
 */
package com.miritec.android.places;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.miritec.android.core.models.gson.Place;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.inapppurchase.R;

public class PlaceIconFactory {
    public static Bitmap createPlaceIcon(Resources resources, String placeName, boolean alert, boolean detailed,
                                                int radius, int stroke) {

        final Place.Type placeType = Place.getType(resources, placeName);

        int fillColor;
        int strokeColor;
        int icon;
        // Alert places get a type-specific icon, the map variant when detailed, on the primary
        // fill with a white ring; other places get a grey generic icon on white with a neutral
        // ring.
        if (alert) {
            icon = detailed ? Place.getPlaceMapIcon(placeType) : Place.getPlaceIcon(placeType);
            fillColor = resources.getColor(R.color.grape_primary);
            strokeColor = Color.WHITE;
        } else {
            icon = com.belroria.android.friendlocator.R.drawable.ic_place_grey;
            fillColor = Color.WHITE;
            strokeColor = resources.getColor(com.belroria.android.friendlocator.R.color.neutral_300);
        }
        final int badgeStroke = AppUtils.dpToPx(resources, stroke);
        // The radius in pixels plus twice the stroke becomes the full side of the square bitmap,
        // and half of it is the outer radius; radius 40 and stroke 2 at 2x density give an
        // 88-pixel bitmap, outer radius 44 and inner radius 40.
        final int badgeRadius = AppUtils.dpToPx(resources, radius) + badgeStroke * 2;
        final int badgeDiameter = badgeRadius;

        final Bitmap bitmap = Bitmap.createBitmap(badgeDiameter, badgeDiameter, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        final int badgeRadiusPx = badgeDiameter >> 1;
        canvas.drawCircle(badgeRadiusPx, badgeRadiusPx, badgeRadiusPx, paint);
        paint.setColor(fillColor);

        final int diameter = badgeRadiusPx - badgeStroke;
        canvas.drawCircle(badgeRadiusPx, badgeRadiusPx, diameter, paint);

        final Bitmap iconBitmap = BitmapFactory.decodeResource(resources, icon);
        canvas.drawBitmap(iconBitmap, badgeRadiusPx - (iconBitmap.getWidth() >> 1),
                badgeRadiusPx - (iconBitmap.getHeight() >> 1), paint);

        return bitmap;
    }
}
