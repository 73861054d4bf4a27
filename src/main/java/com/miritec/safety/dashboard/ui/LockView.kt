package com.miritec.safety.dashboard.ui

/**
 * Shows a cell as locked or unlocked through this single property.
 */
interface LockView {
    var lock: Boolean
}
