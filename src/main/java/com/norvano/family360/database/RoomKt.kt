/*
 * Provides one process-wide Room LocationHistoryDatabase named locationHistoryDatabase, plus the
 * migration from schema version 2 to 3. getDatabase builds the instance on its first call and
 * returns the same object afterwards.
 */
package com.norvano.family360.database

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

private lateinit var INSTANCE: LocationHistoryDatabase

/**
 * Version 2 to 3 adds the MyLocation table keyed by uid; column types and nullability must match
 * what Room expects for that entity, since Room checks the schema after migrating.
 */
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS MyLocation (uid TEXT NOT NULL, longitude REAL NOT NULL, " +
                "latitude REAL NOT NULL, address TEXT , timeStamp INTEGER NOT NULL, " +
                "speed REAL NOT NULL, accuracy REAL NOT NULL, standbyMode INTEGER NOT NULL, " +
                "PRIMARY KEY(uid))")
    }
}

fun getDatabase(context: Context): LocationHistoryDatabase{
    synchronized(LocationHistoryDatabase::class.java){
        // Checked inside the lock so concurrent first calls build only one instance; the
        // application context is used so the database does not keep the caller's context alive.
        if (!::INSTANCE.isInitialized){
            INSTANCE = Room.databaseBuilder(context.applicationContext,
                LocationHistoryDatabase::class.java,
                "locationHistoryDatabase")
                .addMigrations(MIGRATION_2_3)
                .build()
        }
    }
    return INSTANCE
}
