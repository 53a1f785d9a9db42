/*
 * Exercises the Room database that getDatabase builds on the Robolectric application, through its
 * history and location DAOs. Every DAO call runs inside offMain, because Room rejects main-thread
 * queries. Each test writes its rows and reads them back within that one block.
 */
package com.norvano.family360.database

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** The local history cache (Room), as HistoryRepository and the location pipeline use it. */
@RunWith(RobolectricTestRunner::class)
class HistoryCacheTest {
    private val db = getDatabase(RuntimeEnvironment.getApplication())

    /**
     * Builds a history row from only an id, a per-user day key, an address and a timestamp map.
     * The other fields are fixed because no assertion reads them.
     */
    private fun row(id: String, day: String, time: Long, address: String) =
        LocationHistory(id, day, address, hashMapOf("timeStamp" to time), "5", "77.1", "28.6", 1.5)

    /** Room refuses the main thread, as the app's callers do it from background threads. */
    private fun <T> offMain(block: () -> T): T {
        var result: T? = null
        // Joining the thread makes its write to result visible here. If the block throws, result
        // stays null and the !! below fails the test.
        thread { result = block() }.join()
        return result!!
    }

    @Test
    fun historyRowsComeBackPerDayInTimeOrderAndReplaceByKey() {
        val rows = offMain {
            db.historyDao.insertAll(row("b", "u1_2026-12-01", 1764590000000, "second"),
                row("a", "u1_2026-12-01", 1764580000000, "first"), row("c", "u1_2026-12-02", 1764600000000, "other day"))
            // Same id as an earlier row, so the insert replaces that row instead of adding a third
            // one to the day.
            db.historyDao.insertAll(row("b", "u1_2026-12-01", 1764590000000, "second, replaced"))
            db.historyDao.getHistory("u1_2026-12-01")
        }
        // Only the asked day comes back, sorted by time: row a has the smaller stamp, so it is
        // first even though it was inserted second.
        assertEquals(listOf("first", "second, replaced"), rows.map { it.currentAddress })
        // The timestamp map is stored and read back with its Long value intact.
        assertEquals(1764580000000, rows[0].timeStamp!!["timeStamp"])
    }

    @Test
    fun myLocationKeepsOneRowPerUid() {
        val count = offMain {
            db.locationDao.insert(MyLocation("u1", 77.1, 28.6, "here", 1L, 0.0, 5f, false))
            db.locationDao.insert(MyLocation("u1", 77.2, 28.7, "there", 2L, 0.0, 5f, false))
            db.locationDao.insert(MyLocation("u2", 77.3, 28.8, null, 3L, 0.0, 5f, false))
            // Counts u1's rows with raw SQL and checks the address while the cursor is open. The
            // second u1 insert replaced the first one.
            db.openHelper.readableDatabase.query("select address from MyLocation where uid = ?", arrayOf("u1")).use { c ->
                c.count.also { c.moveToFirst(); assertEquals("there", c.getString(0)) }
            }
        }
        assertEquals(1, count)
    }
}
