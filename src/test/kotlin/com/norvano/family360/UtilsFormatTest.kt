/*
 * Checks how Utils turns raw numbers into display text: speeds and distances in the active unit
 * system, and timestamps as today, yesterday or full-date labels built from the app's string
 * resources.
 */
package com.norvano.family360

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.norvano.family360.other.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** One formatting rule per family: speed and distance units, and today/yesterday texts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ApplicationClass::class)
class UtilsFormatTest {

    @Test
    fun speedAndDistanceFollowTheUnit() {
        // With no unit chosen the output is metric. For example, 10 m/s times 3.6 gives 36 kph,
        // and 2500 m shows as 2.5 km.
        assertEquals("36 kph", Utils.getSpeed(10.0))
        assertEquals("800 m", Utils.getDistance(800f))
        assertEquals("2.5 km", Utils.getLargeDistance(2500f))
        // The unit choice holds for every later call. Imperial values are rounded, not cut off:
        // 800 m is 2624.7 ft, shown as 2625, and 2500 m is 1.553 mi, shown as 1.6.
        Utils.setUnit("imperial")
        assertEquals("22 mph", Utils.getSpeed(10f))
        assertEquals("2625 ft", Utils.getDistance(800f))
        assertEquals("1.6 mi", Utils.getLargeDistance(2500f))
    }

    @Test
    fun todayAndYesterdayTexts() {
        val context = Utils.getContext()
        val now = System.currentTimeMillis()
        val yesterday = now - DateUtils.DAY_IN_MILLIS
        val old = now - 10 * DateUtils.DAY_IN_MILLIS
        assertEquals(context.getString(R.string.today_at_, DateFormat.format("h:mm aa", now)), Utils.setTime(now))
        assertEquals(context.getString(R.string.yesterday_at_, DateFormat.format("h:mm aa", yesterday)), Utils.getSmsTodayYestFromMilli(yesterday))
        // Ten days back is neither today nor yesterday, so the label falls back to the date string
        // followed by day, month, year and time.
        assertEquals(context.getString(R.string.date) + " " + DateFormat.format("dd/MM/yyyy h:mm aa", old), Utils.setTime(old))
    }
}
