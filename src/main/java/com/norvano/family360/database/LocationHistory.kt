/*
 * Room row for one location history entry, keyed by historyItemId; the timestamp map is stored as
 * JSON text, and tillTimeStamp defaults to 0.
 */
package com.norvano.family360.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
data class LocationHistory(
    @PrimaryKey
    val historyItemId: String,
    val userDateId: String?,
    var currentAddress: String?,
    @TypeConverters(MapTypeConverter::class)
    var timeStamp: HashMap<String, Long>?,
    var accuracy: String?,
    var longitude: String?,
    var latitude: String?,
    var speed: Double,
    val tillTimeStamp: Long = 0L
)
