/*
 * Tests the location-history screens and the processing behind them under Robolectric, using the
 * AreaFGSupport map and history helpers. day() seeds a stay, a drive and a stay for member u2, and
 * open() launches LocationHistoryOnMap for a date. The tests then inspect markers, polylines, the
 * timeline RecyclerView and started activities. FetchLocationHistory.processHistory turns
 * time-ordered ModelHistory records into ModelTimeLine stays and trips, newest first; several
 * tests call it directly and feed the result to TimeLineAdapter, TripDetailsActivity or
 * PlaceDetailActivity. settle polls until asynchronous loads finish, and runAddressLookups runs
 * pending address lookups. The fetch gate and date trimming are checked against database nodes.
 */
package com.norvano.family360.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.norvano.family360.AreaFGSupport.history
import com.norvano.family360.AreaFGSupport.map
import com.norvano.family360.AreaFGSupport.point
import com.norvano.family360.AreaFGSupport.runAddressLookups
import com.norvano.family360.AreaFGSupport.settle
import com.norvano.family360.AreaFGSupport.tapMapCentre
import com.norvano.family360.R
import com.norvano.family360.Screens
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.ref
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.activities.LocationHistoryOnMap
import com.norvano.family360.activities.PlaceDetailActivity
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.activities.TripDetailsActivity
import com.norvano.family360.adaptors.TimeLineAdapter
import com.norvano.family360.dataModels.HistoryId
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.database.FetchLocationHistory
import com.norvano.family360.database.HistoryViewModel
import com.norvano.family360.database.NetworkClient
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A member's history on the map, its timeline, trip and stay details, the fetch and cache, trimming, the footer. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    /**
     * One minute in milliseconds.
     */
    private val min = 60_000L

    /** Room's file outlives a test, and a point's key is its time: each test keeps to its own times. */
    private fun base(n: Int) = 1_790_000_000_000L + n * 86_400_000L

    /** A stay of 20 min, a drive of 10 min (8 m/s reported) and a stay of 20 min, for member u2 in my circle. */
    private fun day(n: Int, date: String = "2026-09-2$n"): String {
        val me = signUp("Asha")
        circle("c1", "Home", "111111", me, "u2")
        val t = base(n)
        history("u2", date, point(t, -33.860, 151.200, t + 20 * min), point(t + 25 * min, -33.870, 151.210, speed = 8.0),
            point(t + 30 * min, -33.880, 151.220, t + 50 * min))
        return date
    }

    /**
     * setup() runs the activity through create, start and resume with the date, display name and
     * member uid as extras.
     */
    private fun open(date: String, uid: String = "u2") = Robolectric.buildActivity(LocationHistoryOnMap::class.java,
        Intent().putExtra(Constants.currentDate, date).putExtra(Constants.touchedUserName, "Ravi Kumar")
            .putExtra(Constants.touchedUserId, uid)).setup().get()

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * A layout 1080 by 4000 pixels is large enough to bind every row, so
     * findViewHolderForAdapterPosition finds a holder.
     */
    private fun rows(a: Activity): RecyclerView = a.findViewById<RecyclerView>(R.id.travelTimeLine).also {
        it.measure(1080, 4000); it.layout(0, 0, 1080, 4000)
    }

    @Test
    fun f1MembersDayShowsNumberedMarkersLineAndTimeline() {
        val a = open(day(1))
        val map = map(a)
        // Markers are titled with their order number, and the polyline joins the three points in
        // time order.
        assertTrue(settle { map.markers.size == 3 })
        assertEquals(listOf("1.", "2.", "3."), map.markers.map { it.title.substringBefore(' ') })
        assertEquals(listOf(LatLng(-33.86, 151.2), LatLng(-33.87, 151.21), LatLng(-33.88, 151.22)), map.polylines.single().points)
        assertEquals(3, a.findViewById<RecyclerView>(R.id.travelTimeLine).adapter!!.itemCount)

        // Once u2 has c1 in its unsharing list, reopening the same day draws no markers and shows
        // the no-locations text.
        write("UsersInfo/u2/${Constants.unsharingLocationCirclesList}/c1", true)
        val hidden = open("2026-09-21")
        idle()
        assertTrue(map(hidden).markers.isEmpty())
        assertTrue(Screens.visibleTexts(hidden.window.decorView).any { it.endsWith(hidden.getString(R.string.no_locations_available_choose_another_day)) })
    }

    @Test
    fun f2DateStripListsThreeDatesUnlessSubscribedAndReloadsTheTappedDay() {
        day(2)
        // Seeds four more days with one stay each at latitude 10 + d, so d = 4 sits at (14, 20).
        for (d in 3..6) history("u2", "2026-10-0$d", point(base(20 + d), 10.0 + d, 20.0, base(20 + d) + 15 * min))
        val a = open("2026-10-06")
        val strip = a.findViewById<RecyclerView>(R.id._location_history_recycler_view)
        @Suppress("UNCHECKED_CAST") val dates = strip.adapter as com.firebase.ui.database.FirebaseRecyclerAdapter<String, *>
        // A non-subscriber sees only the three dates up to the opened day.
        assertEquals(listOf("2026-10-04", "2026-10-05", "2026-10-06"), (0 until dates.itemCount).map { dates.getItem(it) })

        val map = map(a)
        assertTrue(settle { map.markers.size == 1 })
        strip.measure(1080, 200); strip.layout(0, 0, 1080, 200)
        val position = (0 until dates.itemCount).first { dates.getItem(it) == "2026-10-04" }
        strip.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Tapping the d = 4 date reloads the map with its single marker at (14, 20) and sets the
        // title to that day's name.
        assertTrue(settle { map.markers.singleOrNull()?.position == LatLng(14.0, 20.0) })
        assertEquals(Utils.getDayFromTimeStamp(java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-10-04")!!.time),
            a.findViewById<TextView>(R.id.titleText).text.toString())

        Utils.getPrefs().edit().putBoolean(Constants.subscribed + Utils.getUid(), true).apply()
        // Once subscribed, the strip lists all five seeded dates: day(2) plus the four above.
        assertEquals(5, open("2026-10-06").findViewById<RecyclerView>(R.id._location_history_recycler_view).adapter!!.itemCount)
    }

    @Test
    fun f3StepThroughPointsAndAddATappedPointAsPlace() {
        val a = open(day(3))
        val map = map(a)
        assertTrue(settle { map.markers.size == 3 })
        // Next moves the camera onto one of the markers; the test then finds which one.
        a.findViewById<View>(R.id.next).performClick()
        val i = map.markers.indexOfFirst { it.position == map.cameraPosition.target }
        assertTrue(i >= 0)
        assertTrue(settle { a.findViewById<TextView>(R.id.setAddress).text == a.getString(R.string.unknown_address) })
        a.findViewById<View>(R.id.prev).performClick()
        // Prev steps back one marker, or stays on the first when already there.
        assertEquals(map.markers[maxOf(i - 1, 0)].position, map.cameraPosition.target)

        val at = map.cameraPosition.target
        // Tapping the map centre shows add_place, and the camera target becomes the latitude and
        // longitude extras for EditMyPlace.
        tapMapCentre(a)
        val addPlace = a.findViewById<View>(R.id.add_place)
        assertEquals(View.VISIBLE, addPlace.visibility)
        addPlace.performClick()
        val edit = next(a)
        assertEquals(EditMyPlace::class.java.name, edit.component!!.className)
        assertEquals(at.latitude, edit.getDoubleExtra(Constants.latitude, 0.0), 1e-9)
        assertEquals(at.longitude, edit.getDoubleExtra(Constants.longitude, 0.0), 1e-9)
    }

    @Test
    fun f3RefreshDrawsTheDayOnceAndAnotherDaySteppedFromItsStart() {
        val date = day(11, "2026-09-30")
        history("u2", "2026-10-07", point(base(12), 12.0, 20.0, base(12) + 15 * min))
        val a = open(date)
        val map = map(a)
        assertTrue(settle { map.markers.size == 3 })
        a.findViewById<View>(R.id.refresh_map).performClick()
        // Refreshing the day must not draw it twice: there are still 3 markers and 1 polyline.
        assertEquals(3 to 1, map.markers.size to map.polylines.size)
        repeat(2) { a.findViewById<View>(R.id.next).performClick() }
        a.initializePoints("2026-10-07")
        assertTrue(settle { map.markers.singleOrNull()?.position == LatLng(12.0, 20.0) })
        a.findViewById<View>(R.id.prev).performClick()
        // After another day is loaded, prev from its start leaves the camera at zoom 15.
        assertEquals(15f, map.cameraPosition.zoom, 0f)
    }

    @Test
    fun f4TimelineRowsOpenTripAndStayScreens() {
        val a = open(day(4))
        assertTrue(settle { a.findViewById<RecyclerView>(R.id.travelTimeLine).adapter!!.itemCount == 3 })
        val list = rows(a)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i) as TimeLineAdapter.TimeLineViewHolder
        val t = base(4)
        // Row 0 is the newest stay, from t + 30 to t + 50 minutes.
        assertEquals(Utils.getTimeRange(ModelTimeLine(null, hashMapOf("timeStamp" to t + 30 * min), null, null, null, t + 50 * min)),
            row(0).duration.text.toString())
        assertTrue(row(1).duration.text.endsWith("(30 min)"))
        assertTrue(row(1).distance.text.endsWith("km"))

        row(1).container.performClick()
        val trip = next(a)
        assertEquals(TripDetailsActivity::class.java.name, trip.component!!.className)
        // The drive point reports 8 m/s, which is 28.8 km/h, shown rounded as "29 kph".
        assertEquals("29 kph", (trip.getSerializableExtra("timeLineObject") as ModelTimeLine).maxSpeed)
        row(2).container.performClick()
        val stay = next(a)
        assertEquals(PlaceDetailActivity::class.java.name, stay.component!!.className)
        // Row 2 is the oldest stay, at latitude -33.86. Row 0's add-place action passes the newest
        // stay's latitude, -33.88.
        assertEquals("-33.86", (stay.getSerializableExtra("timeLineObject") as ModelTimeLine).latitude)
        row(0).addPlace.performClick()
        assertEquals(-33.88, next(a).getDoubleExtra(Constants.latitude, 0.0), 1e-9)
    }

    @Test
    fun f4ReusedRowShowsAddPlaceAndAOnePointRouteDrawsNothing() {
        signUp("Asha")
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = TimeLineAdapter(a, false)
        // The three processed entries are followed by a route item whose map URL holds a single
        // point, at index 3.
        adapter.timeLineItems = trip(base(11)).apply {
            add(ModelTimeLine("5 min", "https://maps.googleapis.com/maps/api/staticmap?path=color:0x8058fcff|weight:5|-33.86,151.2", "0 m", base(11)))
        }
        val holder = adapter.onCreateViewHolder(FrameLayout(a), 0)
        idle()
        // One holder is rebound in turn: the trip draws one polyline, a stay shows addPlace, and
        // the one-point route leaves no polyline.
        adapter.onBindViewHolder(holder, adapter.timeLineItems.indexOfFirst { it.duration != null })
        assertEquals(1, holder.map!!.polylines.size)
        adapter.onBindViewHolder(holder, adapter.timeLineItems.indexOfFirst { it.duration == null })
        assertEquals(View.VISIBLE, holder.addPlace.visibility)
        adapter.onBindViewHolder(holder, 3)
        assertTrue(holder.map!!.polylines.isEmpty())
    }

    @Test
    fun f4RecordWithoutTimeStampKeyIsNoTripStep() {
        val t = base(11)
        // The middle record has an empty timeStamp map and is not taken as a trip step. Only the
        // two stays remain, newest first: t + 70 and t + 30.
        val stays = FetchLocationHistory().processHistory(listOf(history(t, 1.0, 2.0, t + 30 * min),
            history(t + 40 * min, 1.01, 2.0).apply { timeStamp = hashMapOf() }, history(t + 50 * min, 1.02, 2.0, t + 70 * min)), true)
        assertEquals(listOf(t + 70 * min, t + 30 * min), stays.map { it.tillTimeStamp })
    }

    /**
     * Latitude and longitude are stored as strings and accuracy as "10"; till 0 means the record
     * has no stay end.
     */
    private fun history(t: Long, lat: Double, lng: Double, till: Long = 0L, speed: Double = 0.0) =
        ModelHistory("Main Street", hashMapOf("timeStamp" to t), "10", lng.toString(), lat.toString(), speed, till)

    /**
     * The same stay, drive and stay as day(), fed straight to processing; index 0 is the newest
     * stay and index 1 the trip.
     */
    private fun trip(t: Long) = FetchLocationHistory().processHistory(listOf(history(t, -33.86, 151.2, t + 20 * min),
        history(t + 25 * min, -33.87, 151.21, speed = 8.0), history(t + 30 * min, -33.88, 151.22, t + 50 * min)), true)

    @Test
    fun f5TripDetailsShowRouteTimesSpeedsAndAddresses() {
        signUp("Asha")
        val line = trip(base(5))[1]
        val a = Robolectric.buildActivity(TripDetailsActivity::class.java, Intent().putExtra("timeLineObject", line)).setup().get()
        val map = map(a)
        runAddressLookups()
        assertEquals(4, map.polylines.single().points.size)
        assertEquals(listOf(a.getString(R.string.from), a.getString(R.string.to)), map.markers.take(2).map { it.title })
        assertEquals(line.duration!!.substringBefore(" - "), a.findViewById<TextView>(R.id.timeI).text.toString())
        // The maximum comes from the 8 m/s point, 29 kph; the average is shown as 14 kph.
        assertEquals(listOf("29 kph", "14 kph"), listOf(R.id.maxSpeed, R.id.averageSpeed).map { a.findViewById<TextView>(it).text.toString() })
        assertEquals(List(2) { a.getString(R.string.unknown_address) }, listOf(R.id.addressI, R.id.addressII).map { a.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun f5TripWhoseMapUrlHasNoRouteStillOpens() {
        signUp("Asha")
        // The map URL has no path parameter: no route is drawn, but the speed text still shows.
        val line = ModelTimeLine("3:05 PM - 3:40 PM (35 min)", "https://maps.googleapis.com/maps/api/staticmap?size=600x300", "9.8 km", base(5))
            .apply { maxSpeed = "29 kph" }
        val a = Robolectric.buildActivity(TripDetailsActivity::class.java, Intent().putExtra("timeLineObject", line)).setup().get()
        assertTrue(map(a).polylines.isEmpty())
        assertEquals("29 kph", a.findViewById<TextView>(R.id.maxSpeed).text.toString())
    }

    @Test
    fun f6StayDetailsShowAddressOrPlaceNameAndAddThePlace() {
        signUp("Asha")
        circle("c1", "Home", "111111", Utils.getUid())
        val stay = trip(base(6))[0]
        fun open() = Robolectric.buildActivity(PlaceDetailActivity::class.java, Intent().putExtra("timeLineObject", stay)).setup().get()
            .also { runAddressLookups() }
        val a = open()
        // The circle's radius of 10 comes from the record's accuracy "10".
        assertEquals(10.0, map(a).circles.single().radius, 0.0)
        assertEquals(a.getString(R.string.unknown_address), a.findViewById<TextView>(R.id.address).text.toString())
        assertEquals(Utils.getTimeRange(stay), a.findViewById<TextView>(R.id.duration).text.toString())
        a.findViewById<View>(R.id.addPlace).performClick()
        assertEquals(151.22, next(a).getDoubleExtra(Constants.longitude, 0.0), 1e-9)

        // A cached place lies about 14 m from the stay at (-33.88, 151.22), so its name replaces
        // the address and addPlace is hidden.
        Utils.getPrefs().edit().putString(Constants.placesCacheJson + "c1",
            Gson().toJson(listOf(ModelGeofence("Office", "g1", -33.8801, 151.2201, 100f, null, null)))).apply()
        val b = open()
        assertEquals("Office", b.findViewById<TextView>(R.id.address).text.toString())
        assertEquals(View.GONE, b.findViewById<View>(R.id.addPlace).visibility)
    }

    @Test
    fun f6StayWithoutALongitudeShowsItsTimes() {
        signUp("Asha")
        // A copy with no longitude still shows its time range but draws no circle.
        val stay = trip(base(6))[0].let { ModelTimeLine(null, it.timeStamp, it.accuracy, null, it.latitude, it.tillTimeStamp) }
        val a = Robolectric.buildActivity(PlaceDetailActivity::class.java, Intent().putExtra("timeLineObject", stay)).setup().get()
        assertEquals(Utils.getTimeRange(stay), a.findViewById<TextView>(R.id.duration).text.toString())
        assertTrue(map(a).circles.isEmpty())
    }

    @Test
    fun f7DayMissingFromRoomIsFetchedOnceThenReadFromRoomBehindTheFetchGate() {
        val me = signUp("Asha")
        val t = base(7)
        history(me, "2026-09-27", point(t, 1.0, 2.0), point(t + min, 1.1, 2.1))
        fun fetch(): List<ModelHistory>? {
            var seen: List<ModelHistory>? = null
            // One id names the real day and the other is an "NA" entry; the observer keeps the
            // first non-empty list.
            HistoryViewModel(RuntimeEnvironment.getApplication(), arrayListOf(HistoryId(me, "2026-09-27", "$me\$\$2026-09-27"),
                HistoryId("NA", "NA", "$me\$2026-09-27"))).history.observeForever(Observer { if (it.isNotEmpty()) seen = it })
            settle { seen != null }
            return seen
        }
        assertEquals(listOf("1.0", "1.1"), fetch()!!.map { it.latitude })
        // Deleting the remote day still returns the same points, because the second fetch is
        // served from Room.
        write("userLocationHistory/$me/dateHistory/2026-09-27", null)
        assertEquals(listOf("1.0", "1.1"), fetch()!!.map { it.latitude })

        history(me, "2026-09-28", point(t + 2 * min, 3.0, 4.0))
        var got: List<ModelHistory>? = null
        // With the fetch-for-all switch off and a non-premium user, the call with false never
        // invokes the callback. After markPremium, the call with true delivers the day.
        Utils.getPrefs().edit().putBoolean("allFreshLocationHistoryFetchForAll", false).apply()
        NetworkClient().taskForLocationHistoryList(ref("userLocationHistory/$me/dateHistory/2026-09-28"), false) { got = it }
        idle()
        assertNull(got)
        Utils.markPremium("true")
        NetworkClient().taskForLocationHistoryList(ref("userLocationHistory/$me/dateHistory/2026-09-28"), true) { got = it }
        assertTrue(settle { got != null })
        assertEquals(listOf("3.0"), got!!.map { it.latitude })
    }

    @Test
    fun f8TrimKeepsTheNewestFiftyDates() {
        val me = signUp("Asha")
        // Makes 52 dates, 28 per month; zero-padding keeps string order equal to date order.
        val dates = (1..52).map { String.format("2026-%02d-%02d", 1 + (it - 1) / 28, 1 + (it - 1) % 28) }
        write("userLocationHistory/$me/dates", dates.associateWith { it })
        write("userLocationHistory/$me/dateHistory", dates.associateWith { mapOf("p0" to point(base(8), 1.0, 2.0)) })
        Utils.checkAndDeleteExtraHistory(me)
        // Trimming keeps 50 dates, dropping the two oldest from both the dates and dateHistory
        // nodes.
        assertTrue(settle { (read("userLocationHistory/$me/dates") as Map<*, *>).size == 50 })
        val kept = (read("userLocationHistory/$me/dateHistory") as Map<*, *>).keys
        assertEquals(dates.drop(2).toSet(), (read("userLocationHistory/$me/dates") as Map<*, *>).keys)
        assertEquals(dates.drop(2).toSet(), kept)
    }

    @Test
    fun f9FooterOffersPremiumToFreeUsersOnly() {
        signUp("Asha")
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Passing true adds a footer row, so three entries give an item count of 4, with the
        // footer at index 3.
        val adapter = TimeLineAdapter(a, true)
        adapter.timeLineItems = trip(base(9))
        fun footer() = adapter.onCreateViewHolder(FrameLayout(a), 0).also { adapter.onBindViewHolder(it, 3) }
        assertEquals(4, adapter.itemCount)
        val free = footer()
        // A free user's footer offers premium and opens PremiumPurchases. A premium user sees the
        // day-wise text, and tapping starts nothing.
        assertEquals(a.getString(R.string.unlock_premium), free.distance.text.toString())
        free.container.performClick()
        assertEquals(PremiumPurchases::class.java.name, next(a).component!!.className)

        Utils.markPremium("true")
        val premium = footer()
        assertEquals(a.getString(R.string.see_more_daywise), premium.distance.text.toString())
        premium.container.performClick()
        assertNull(next(a))
    }

    @Test
    fun processHistoryStaysTripsSpeedsAndDayTags() {
        val t = base(10)
        // 9 min is no stay; a slow creep (under 0.15 m/s) ends no trip; a trip below 3 m/s carries no speeds
        val quiet = FetchLocationHistory().processHistory(listOf(history(t, 1.0, 2.0, t + 9 * min), history(t + 20 * min, 1.00001, 2.0),
            history(t + 30 * min, 1.01, 2.0, speed = 2.0), history(t + 40 * min, 1.02, 2.0, t + 55 * min, speed = 2.0)), true)
        // The 9-minute record is not a stay and the creep does not end a trip, leaving one stay
        // ending at t + 55 and one 20-minute trip with no speeds.
        assertEquals(2, quiet.size)
        assertNull(quiet[0].duration)
        assertEquals(t + 55 * min, quiet[0].tillTimeStamp)
        assertTrue(quiet[1].duration!!.endsWith("(20 min)"))
        assertNull(quiet[1].maxSpeed)
        assertNull(quiet[1].averageSpeed)

        // two days, newest first; each day's newest entry carries the tag; outside single-day mode the last stay ends at -1
        val days = FetchLocationHistory().processHistory(listOf(history(t, 1.0, 2.0, t + 30 * min),
            history(t + 86_400_000L, 1.0, 2.0, t + 86_400_000L + 30 * min), history(t + 86_400_000L + 40 * min, 1.0, 2.0, t + 86_400_000L + 60 * min)), false)
        // Newest first, the last stay ends at -1 outside single-day mode.
        assertEquals(listOf(-1L, t + 86_400_000L + 30 * min, t + 30 * min), days.map { it.tillTimeStamp })
        assertEquals(listOf(true, false, true), days.map { it.isShowTag })
        assertFalse(trip(t)[1].isShowTag)
    }
}
