package com.miritec.koko.utilities

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import com.miritec.android.shared.utils.AndroidUtils
import com.miritec.utils360.error_handling.Preconditions

/**
 * Enlarges the touchable area of this view on every side by [extraSpaceInDp]
 * through a [TouchDelegate] installed on its parent.
 */
fun View.expandTouchArea(extraSpaceInDp: Float) {
    // Zero or negative padding cannot enlarge the area, so it is rejected before anything is
    // installed.
    if (extraSpaceInDp <= 0f) {
        Preconditions.fail("Extra space must be a positive number")
        return
    }

    (parent as? View)?.let { parentView ->
        if (parentView.touchDelegate != null) {
            // A parent holds only one TouchDelegate, so installing here would replace the one
            // serving another child.
            Preconditions.fail("Attempting to overwrite an existing TouchDelegate")
            return
        }

        // Wait for layout so the hit rect reflects the view's final position
        parentView.post {
            // toInt truncates, so fractional pixels are dropped.
            val extraSpacePx = AndroidUtils.dpToPx(resources, extraSpaceInDp).toInt()
            val rect = Rect()
            // The hit rect is in the parent's coordinates, which TouchDelegate expects.
            getHitRect(rect)
            rect.left -= extraSpacePx
            rect.right += extraSpacePx
            rect.top -= extraSpacePx
            rect.bottom += extraSpacePx
            parentView.touchDelegate = TouchDelegate(rect, this)
        }
    }
}
