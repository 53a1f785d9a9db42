/*
 * Room access to LocationHistory rows keyed by userDateId: an observable multi-id read, a blocking
 * single-id read and a replacing bulk insert.
 */
package com.norvano.family360.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryDao {
    @Query("select * from LocationHistory where userDateId IN (:historyIds) ORDER BY timeStamp ASC")
    fun getHistories(historyIds: List<String>): LiveData<List<LocationHistory>>

    @Query("select * from LocationHistory where userDateId = :id ORDER BY timeStamp ASC")
    fun getHistory(id: String): List<LocationHistory>

    /**
     * Rows that conflict on a key are overwritten, so re-fetched days replace their old rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg locationHistory: LocationHistory)
}
