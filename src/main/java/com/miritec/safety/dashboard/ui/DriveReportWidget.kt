/*
 * Dashboard tile that inflates its fixed drive report layout and exposes only a lock flag, which
 * shows or hides the lock icon.
 */
package com.miritec.safety.dashboard.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.miritec.safety.R

class DriveReportWidget
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LockView {

    init {
        inflate(context, R.layout.widget_dashboard_drive_report, this)
    }

    // The flag is read back from the icon's visibility, so INVISIBLE reads as unlocked.
    override var lock: Boolean
        get() = findViewById<ImageView>(R.id.ic_lock).visibility == View.VISIBLE
        set(shouldLock) {
            findViewById<ImageView>(R.id.ic_lock).visibility =
                if (shouldLock) View.VISIBLE else View.GONE
        }
}
