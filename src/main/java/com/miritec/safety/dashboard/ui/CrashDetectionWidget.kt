/*
 * Shows whether crash detection is on as a styled status line with a trailing icon. Assigning
 * isCrashDetectionEnabled goes through an observable delegate that calls updateStatus, which
 * rebuilds the label and swaps the icon. The init block calls updateStatus once so the default
 * false state is drawn on creation. The status strings are read in init before that call, since
 * updateStatus picks between them.
 */
package com.miritec.safety.dashboard.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miritec.safety.R
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class CrashDetectionWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CrashDetectionView {

    private val enabledText: String
    private val disabledText: String

    /**
     * Starts at false and redraws on every assignment, even when the new value equals the old one.
     */
    private val crashDetectionDelegate = Delegates.observable(false) { p, old, u ->
        updateStatus(p, old, u)
    }
    override var isCrashDetectionEnabled by crashDetectionDelegate

    init {
        View.inflate(context, R.layout.widget_dashboard_crash_detection, this)
        enabledText = context.getString(R.string.enabled)
        disabledText = context.getString(R.string.disabled)

        // No assignment has happened yet, so this draws the initial disabled state by hand.
        updateStatus(null, null, isCrashDetectionEnabled)
    }

    private fun updateStatus(p: KProperty<*>?, oldValue: Boolean?, enabled: Boolean) {
        val status = (if (enabled) enabledText else disabledText)

        findViewById<TextView>(R.id.crashDetectionStatus).apply {
            val statusText = SpannableString(
                this@CrashDetectionWidget.context.getString(
                    R.string.crash_detection_label,
                    status
                )
            ).also {
                TypefaceSpan("sans-serif-medium").apply {
                    // Styles only the trailing status word, which holds only if the formatted
                    // label ends with it: a 24-character label ending in a 7-character status
                    // gives the span 17 to 24.
                    val start = it.length - status.length
                    val end = it.length
                    val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    it.setSpan(this, start, end, flag)
                }
            }
            text = statusText
        }

        val statusIcon = if (enabled) R.drawable.ic_crash_detection_on else R.drawable.ic_crash_detection_off
        findViewById<TextView>(R.id.crashDetectionStatus).apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, statusIcon, 0)
        }
    }
}
