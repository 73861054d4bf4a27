/*
 * A dashboard view shows whether crash detection is on through one read-write property.
 */
package com.miritec.safety.dashboard.ui

interface CrashDetectionView {
    var isCrashDetectionEnabled: Boolean
}
