/*
 * Inserting replaces any row with the same uid, so each uid keeps a single row. The LiveData read
 * emits again after each such insert.
 */
package com.norvano.family360.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MyLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(location: MyLocation)

    @Query("select * from MyLocation where uid = :id")
    fun getDBLocation(id: String): LiveData<MyLocation>

}
