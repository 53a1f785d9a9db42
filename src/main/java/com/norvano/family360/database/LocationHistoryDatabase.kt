/*
 * Room database at schema version 3 holding both entities, with MapTypeConverter registered for
 * every table and one DAO for each entity.
 */
package com.norvano.family360.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [LocationHistory::class, MyLocation::class], version = 3)
@TypeConverters(MapTypeConverter::class)
abstract class LocationHistoryDatabase : RoomDatabase() {
    abstract val historyDao: HistoryDao
    abstract val locationDao: MyLocationDao
}
