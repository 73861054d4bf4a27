/*
 * Holds a list of offenders keyed by an OffendersIdentifier, with an empty list by default.
 */
package com.miritec.safety.model_store.offender

import android.annotation.SuppressLint

import com.miritec.model_store.base.entity.Entity

@SuppressLint("ParcelCreator")
data class OffendersEntity(
    private val id: OffendersIdentifier,
    val offenders: List<OffenderEntity> = ArrayList()
) :
    Entity<OffendersIdentifier>(
        id
    )
