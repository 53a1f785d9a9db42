/*
 * Room row for the last known location of one user, keyed by uid, with the time it was saved and a
 * standby flag.
 */
package com.norvano.family360.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MyLocation(
    @PrimaryKey
    val uid: String,
    val longitude: Double,
    val latitude: Double,
    val address: String?,
    val timeStamp: Long,
    val speed: Double,
    val accuracy: Float,
    val standbyMode: Boolean,
)
