package com.miritec.safety.model_store.offender

import com.miritec.model_store.base.entity.Identifier

import java.util.Locale
import kotlin.math.abs

/** Formats the value with the given number of decimal places. */
fun Double.format(digits: Int): String = String.format(Locale.ROOT, "%.${digits}f", this)

/**
 * The key joins all six fields with colons, corners at four decimals: page 1, size 20, 37.77493
 * latitude gives "1:20:37.7749:…".
 */
data class OffendersIdentifier(
    val pageNumber: Int,
    val pageSize: Int,
    val topLeftLat: Double,
    val topLeftLong: Double,
    val bottomRightLat: Double,
    val bottomRightLong: Double
) : Identifier<String>(
    "${pageNumber}:" +
        "${pageSize}:" +
        "${topLeftLat.format(4)}:" +
        "${topLeftLong.format(4)}:" +
        "${bottomRightLat.format(4)}:" +
        "${bottomRightLong.format(4)}"
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is OffendersIdentifier) {
            return false
        }

        // Only the corners are compared, each within a tolerance of 0.0001
        return abs(this.topLeftLat - other.topLeftLat) <= 0.0001 &&
            abs(this.topLeftLong - other.topLeftLong) <= 0.0001 &&
            abs(this.bottomRightLat - other.bottomRightLat) <= 0.0001 &&
            abs(this.bottomRightLong - other.bottomRightLong) <= 0.0001
    }

    // Builds the same string as the key passed to Identifier.
    override fun toString(): String {
        return "${pageNumber}:" +
            "${pageSize}:" +
            "${topLeftLat.format(4)}:" +
            "${topLeftLong.format(4)}:" +
            "${bottomRightLat.format(4)}:" +
            "${bottomRightLong.format(4)}"
    }

    // equals ignores the page fields and compares corners with a tolerance, so no field is hashed.
    override fun hashCode(): Int {
        return 0
    }
}
