/*
 * A FrameLayout that inflates the drive report widget and shows aggregated drive stats (distance,
 * number of drives and top speed), a row of member avatars and an offers status group. Each stat
 * is an observable delegated property whose callback rewrites its TextView only when the new value
 * differs from the old one. The TextViews are looked up once in init, and the unit labels are
 * fixed from the unit of measure read at construction. Two methods move the offers status view by
 * cloning and re-applying the constraint layout, one of them animated.
 */
package com.miritec.safety.dashboard.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.miritec.kokocore.utils.AvatarBitmapBuilder
import com.miritec.kokocore.utils.HorizontalGroupAvatarView
import com.miritec.safety.R
import com.miritec.utils360.units.UnitConverter
import com.miritec.utils360.models.UnitOfMeasure
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

class DriveStatsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DriveStatsView {

    /**
     * Read once at construction, so the labels set in init keep this unit even if the setting
     * changes later.
     */
    private val unitOfMeasure: UnitOfMeasure = UnitConverter.getUnit(context)

    /**
     * Only toggles the group's visibility; showError hides the same group again.
     */
    override fun showLoading() {
        val offersStatusGroup = findViewById<Group>(R.id.drive_report_offers_status_group)
        offersStatusGroup.visibility = View.VISIBLE
    }

    override fun showError() {
        val offersStatusGroup = findViewById<Group>(R.id.drive_report_offers_status_group)
        offersStatusGroup.visibility = View.GONE
    }

    /**
     * A null assignment is ignored and the view keeps its previous avatars. Lists are compared by
     * content, so assigning an equal list does not redraw.
     */
    private val avatarsObservable: ReadWriteProperty<Any?, List<AvatarBitmapBuilder.AvatarBitmapInfo>?> =
        Delegates.observable(emptyList()) { _, oldMembers, newMembers ->
            if (newMembers != oldMembers && newMembers != null) {
                val avatars = findViewById<HorizontalGroupAvatarView>(R.id.driver_report_widget_avatars)
                avatars.setAvatars(newMembers)
            }
        }
    override var avatars: List<AvatarBitmapBuilder.AvatarBitmapInfo>? by avatarsObservable

    /**
     * Starts at 0.0, so assigning 0.0 before any other value leaves the layout's default text in
     * place.
     */
    private val distanceObservable: ReadWriteProperty<Any?, Double> =
        Delegates.observable(0.0) { _, oldValue, newValue ->
            if (newValue != oldValue) {
                // The converted distance is an integer in the user's unit, so any fraction is
                // already dropped before formatting.
                val distance = UnitConverter.distanceInUnitsInt(context, newValue)
                // Distances of 10,000 or more are shown in thousands
                val distanceValue = when {
                    // Integer division truncates: 12,345 becomes 12, and 9,999 falls through to
                    // the plain formatter.
                    distance >= 10_000 -> context.getString(R.string.over_ten_thousand, distance / 1000)
                    else -> format.format(distance)
                }
                totalMilesText.text = distanceValue
            }
        }
    override var distanceTraveled: Double by distanceObservable

    private val drivesObservable: ReadWriteProperty<Any?, Int> =
        Delegates.observable(0) { _, oldValue, newValue ->
            if (newValue != oldValue) {
                // Observable callbacks run after the value is stored, so reading totalDrives here
                // already gives newValue.
                totalDrivesText.text = totalDrives.toString()
            }
        }
    override var totalDrives: Int by drivesObservable

    private val maxSpeedObservable: ReadWriteProperty<Any?, Double> =
        Delegates.observable(0.0) { _, oldValue, newValue ->
            if (newValue != oldValue) {
                // As with totalDrives, maxSpeed already holds newValue, which is converted to the
                // user's speed unit before display.
                topSpeedText.text = UnitConverter.speedValue(context, maxSpeed).toString()
            }
        }
    override var maxSpeed: Double by maxSpeedObservable

    /**
     * These are assigned in init. The observable callbacks that write to them only run on later
     * assignments, so they are set by then.
     */
    private val totalMilesText: TextView
    private val totalDrivesText: TextView
    private val topSpeedText: TextView
    private val topSpeedUnitText: TextView

    init {
        inflate(context, R.layout.widget_dashboard_drive_report_v2, this)

        // Each view is looked up inside the aggregated stats container. requireNotNull throws
        // IllegalArgumentException if the inner id is missing from the inflated layout.
        totalMilesText = requireNotNull(findViewById<View>(R.id.drive_report_aggregated_stats).findViewById<TextView>(R.id.total_miles_number_text))
        totalDrivesText = requireNotNull(findViewById<View>(R.id.drive_report_aggregated_stats).findViewById<TextView>(R.id.total_drives_number_text))
        topSpeedText = requireNotNull(findViewById<View>(R.id.drive_report_aggregated_stats).findViewById<TextView>(R.id.top_speed_number_text))
        topSpeedUnitText = requireNotNull(findViewById<View>(R.id.drive_report_aggregated_stats).findViewById<TextView>(R.id.top_speed_number_unit))

        val totalMilesUnit = requireNotNull(findViewById<View>(R.id.drive_report_aggregated_stats).findViewById<TextView>(R.id.total_miles_text))
        totalMilesUnit.setText(resolveTotalLabel(unitOfMeasure))
        topSpeedUnitText.text = getSpeedUnitString(unitOfMeasure)
    }

    fun animateOffersStatusIn() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.driver_report_constraint_layout))
        constraintSet.connect(
            R.id.drive_report_offers_status,
            ConstraintSet.END,
            R.id.drive_report_aggregated_stats,
            ConstraintSet.END
        )
        // ChangeBounds animates the offers status view from its old bounds to the new constraint
        // over one second.
        val transition = ChangeBounds()
        transition.setDuration(1000L)

        TransitionManager.beginDelayedTransition(
            findViewById<ConstraintLayout>(R.id.driver_report_constraint_layout),
            transition
        )

        // applyTo runs last, after beginDelayedTransition has been given the same layout.
        constraintSet.applyTo(findViewById(R.id.driver_report_constraint_layout))
    }

    /**
     * Same reattachment as animateOffersStatusIn, but with no transition, so the view jumps
     * straight to the guideline.
     */
    fun moveOffersStatusToStart() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.driver_report_constraint_layout))
        constraintSet.connect(
            R.id.drive_report_offers_status,
            ConstraintSet.END,
            R.id.guideline_offers_status_start,
            ConstraintSet.END
        )

        constraintSet.applyTo(findViewById(R.id.driver_report_constraint_layout))
    }

    @StringRes
    private fun resolveTotalLabel(unitOfMeasure: UnitOfMeasure): Int {
        // Any unit other than METRIC, including ones added later, gets the miles label.
        return when (unitOfMeasure) {
            UnitOfMeasure.METRIC -> {
                R.string.total_km
            }
            else -> {
                R.string.total_miles
            }
        }
    }

    private fun getSpeedUnitString(unitOfMeasure: UnitOfMeasure): String {
        // Uses the same METRIC-or-else split as resolveTotalLabel, so the distance and speed
        // labels always match.
        val speedUnit = when (unitOfMeasure) {
            UnitOfMeasure.METRIC -> {
                R.string.kmph_with_space
            }
            else -> {
                R.string.speed_unit_with_space
            }
        }

        return context.getString(speedUnit)
    }

    private companion object {
        /**
         * The "#" pattern prints whole digits with no grouping separator, and RoundingMode.DOWN
         * truncates any fraction. The instance is shared by every DriveStatsLayout through the
         * companion.
         */
        val format: DecimalFormat = DecimalFormat("#").apply {
            roundingMode = RoundingMode.DOWN
        }
    }
}
