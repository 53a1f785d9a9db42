/*
 * Converts history records in both directions between the domain ModelHistory and the Room
 * LocationHistory rows. Going to the database, each row is tagged with the userDate it belongs to.
 * Going back, the id and date fields are dropped.
 */
@file:JvmName("LocationHistoryKt")

package com.norvano.family360.database

import com.norvano.family360.dataModels.ModelHistory

/**
 * Every element must be non-null and have a speed and a timestamp map. The primary key is the
 * string form of the map's "timeStamp" entry, so a map {timeStamp=1700} gives the id "1700".
 */
fun List<ModelHistory?>.asDatabaseModel(userDate: String): Array<LocationHistory> {
    return map {
        LocationHistory(
            currentAddress = it?.currentAddress,
            timeStamp = it?.timeStamp,
            accuracy = it?.accuracy,
            longitude = it?.longitude,
            latitude = it?.latitude,
            speed = it?.speed!!,
            historyItemId = it.timeStamp!!.get("timeStamp").toString(),
            tillTimeStamp = it.tillTimeStamp,
            userDateId = userDate
        )
    }.toTypedArray()
}

fun List<LocationHistory>.asDomainModel(): List<ModelHistory> {
    return map {
        ModelHistory(
            currentAddress = it.currentAddress,
            timeStamp = it.timeStamp,
            accuracy = it.accuracy,
            longitude = it.longitude,
            latitude = it.latitude,
            speed = it.speed,
            tillTimeStamp = it.tillTimeStamp
        )
    }
}
