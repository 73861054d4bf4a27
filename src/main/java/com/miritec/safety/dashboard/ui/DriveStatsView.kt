package com.miritec.safety.dashboard.ui

import com.miritec.kokocore.utils.AvatarBitmapBuilder

/**
 * Loading and error states have their own calls, separate from the properties that fill in the stats.
 */
interface DriveStatsView {

    fun showLoading()
    fun showError()

    var totalDrives: Int
    var maxSpeed: Double

    var distanceTraveled: Double

    var avatars: List<AvatarBitmapBuilder.AvatarBitmapInfo>?

}
