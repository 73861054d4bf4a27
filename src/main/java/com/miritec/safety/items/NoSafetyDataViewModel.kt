/*
 * Holds three image ids and an optional title and description for display.
 */
package com.miritec.safety.items

data class NoSafetyDataViewModel(
    val imageId1: Int,
    val imageId2: Int,
    val imageId3: Int,
    val title: String?,
    val description: String?
)
