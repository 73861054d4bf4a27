/*
 * Dashboard tile showing a crime incident count and an optional lock icon. setNumCrimeIncidents
 * writes an observable nullable count, and its callback rewrites the count text. The init block
 * runs the same update once, so the tile shows the placeholder before any count arrives.
 */
package com.miritec.safety.dashboard.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miritec.safety.R
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class CrimeWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CrimeIncidentsView, LockView {

    private val incidentsDelegate = Delegates.observable<Int?>(null) { p, old, u ->
        updateIncidents(p, old, u)
    }
    private var incidents by incidentsDelegate

    init {
        View.inflate(context, R.layout.widget_dashboard_crime, this)
        updateIncidents(null, null, incidents)
    }

    companion object {
        private const val CRIME_CAP = 50
    }

    override fun setNumCrimeIncidents(numCrimeIncidents: Int) {
        incidents = numCrimeIncidents
    }

    /**
     * Lock state lives only in the icon's visibility, so the getter reports false for INVISIBLE as
     * well as GONE.
     */
    override var lock: Boolean
        get() = findViewById<ImageView>(R.id.safetyDashboardLock).visibility == View.VISIBLE
        set(shouldLock) {
            findViewById<ImageView>(R.id.safetyDashboardLock).visibility =
                if (shouldLock) View.VISIBLE else View.GONE
        }

    private fun updateIncidents(p: KProperty<*>?, oldValue: Int?, newValue: Int?) {
        // Null shows "--". Counts are capped for display, so 50 or 120 show "50+" while 49 shows
        // "49".
        val value = when {
            null == newValue -> "--"
            newValue >= CRIME_CAP -> "50+"
            else -> newValue.toString()
        }

        findViewById<TextView>(R.id.crimeWidgetIncidents).apply {
            text = value
        }
    }
}
