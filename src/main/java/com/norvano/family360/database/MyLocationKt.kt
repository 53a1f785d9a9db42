/*
 * Converts a ModelLocation into a MyLocation row. The row is stamped with the current wall-clock
 * time and with the standby state from Utils at the moment of the call.
 */
@file:JvmName("MyLocationKt")

package com.norvano.family360.database

import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Utils

fun ModelLocation.asDatabaseModel(): MyLocation {
    return MyLocation(
        uid = uid.toString(),
        longitude = longitude,
        latitude = latitude,
        timeStamp = System.currentTimeMillis(),
        address = address,
        speed = speed,
        accuracy = accuracy,
        standbyMode = Utils.isOnStandby()
    )
}
