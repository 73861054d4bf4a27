/*
 * Holds one offender's record: descriptive text fields, date of birth, a point location and a
 * photo URL, keyed by an Identifier built from the private id string. Latitude and longitude
 * default to 0.0 when absent; every other optional field defaults to null.
 */
package com.miritec.safety.model_store.offender

import android.annotation.SuppressLint

import com.miritec.model_store.base.entity.Entity
import com.miritec.model_store.base.entity.Identifier

import java.util.Date

@SuppressLint("ParcelCreator")
data class OffenderEntity(
    private val id: String,
    val name: String? = null,
    val dateOfBirth: Date? = null,
    val height: String? = null,
    val weight: String? = null,
    val race: String? = null,
    val description: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val address: String? = null,
    val charge: String? = null,
    val photoUrl: String? = null,
    val sex: String? = null
) :
    Entity<Identifier<String>>(
        Identifier(
            id,
        )
    ) {
    companion object {
        /**
         * Pattern for a four-digit year, two-digit month and two-digit day, for example
         * 1985-03-09.
         */
        const val DATE_FORMAT = "yyyy-MM-dd"
    }
}
