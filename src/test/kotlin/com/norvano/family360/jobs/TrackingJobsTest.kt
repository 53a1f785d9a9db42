/*
 * Exercises live tracking of one circle member end to end under Robolectric: the trial and premium
 * gate, TrackActivity's map and controls, the foreground RealTimeTrackingService and its
 * notification, the update-frequency screens and the distance-to-any-point screen. Most tests call
 * ravi() to sign up with a known position in prefs and place member u2 in the same circle about 10
 * km north, then open TrackActivity for u2. Results are read from map markers, view text, the
 * backend tree, prefs and started or stopped services and activities. Looper time is advanced by
 * idle, later or settle so listeners and timers fire.
 */
package com.norvano.family360.jobs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.norvano.family360.AreaFGSupport.map
import com.norvano.family360.AreaFGSupport.pushesTo
import com.norvano.family360.AreaFGSupport.runAddressLookups
import com.norvano.family360.AreaFGSupport.settle
import com.norvano.family360.AreaFGSupport.tapMapCentre
import com.norvano.family360.R
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.AnywhereDistanceActivity
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.activities.Settings
import com.norvano.family360.activities.TrackActivity
import com.norvano.family360.activities.UpdateFrequency
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.GpsService
import com.norvano.family360.services.RealTimeTrackingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Live tracking of a member, its notification, update frequencies, distances to any point. */
@RunWith(RobolectricTestRunner::class)
class TrackingJobsTest {
    /**
     * Taken once per test instance; Robolectric builds a new instance and application for every
     * test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uid of the signed-up user; listener nodes under realTimeListenersI/u2 are keyed by it.
     */
    private lateinit var me: String

    /** Me at 28.60,77.20 (as GpsService leaves it in prefs); Ravi (u2) about 10 km north, in my circle. */
    private fun ravi(time: Long = System.currentTimeMillis()) {
        me = signUp("Asha")
        circle("c1", "Home", "111111", me, "u2")
        member("c1", "u2", "Ravi Kumar", 28.69, 77.20, time)
        Utils.getPrefs().edit().putString(Constants.latitude, "28.6").putString(Constants.longitude, "77.2").apply()
    }

    /**
     * Returns the controller rather than the activity so tests can drive later lifecycle steps;
     * setup runs create through resume.
     */
    private fun track() = Robolectric.buildActivity(TrackActivity::class.java, Intent().putExtra("userPushKey", "u2")).setup()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * Moves the main looper's clock forward, running delayed tasks that fall due, which idle alone
     * would not reach.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun g1TrackingGateTrialThenPremiumOnly() {
        ravi()
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserValidation.startRealtimeTracking(a, "u2")
        assertTrue(Utils.getLongValue("realtimeTrackingTrialEnd") > System.currentTimeMillis() + 86_000_000)
        assertEquals("u2", shadowOf(app).nextStartedService.getStringExtra("uid"))
        assertEquals("u2", next(a).getStringExtra("userPushKey"))

        Utils.putLongValue("realtimeTrackingTrialEnd", 1L)
        UserValidation.startRealtimeTracking(a, "u2")
        assertEquals(PremiumPurchases::class.java.name, next(a).component!!.className)
        assertNull(shadowOf(app).nextStartedService)

        Utils.markPremium("true")
        UserValidation.startRealtimeTracking(a, "u2")
        assertEquals(RealTimeTrackingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(TrackActivity::class.java.name, next(a).component!!.className)
    }

    /**
     * The marker and a 10 m circle sit at u2's position, distance and duration are filled, and
     * opening the screen adds exactly one listener under realTimeListenersI/u2.
     */
    @Test
    fun g2LiveMapFollowsTheMembersNode() {
        ravi()
        val a = track().get()
        val map = map(a)
        runAddressLookups()
        val marker = map.markers.single { it.title == "Ravi Kumar" }
        assertEquals(LatLng(28.69, 77.20), marker.position)
        assertEquals(10.0, map.circles.single().radius, 0.0)
        assertEquals("10.0 km away from you", text(a, R.id.distance))
        assertTrue(text(a, R.id.duration).startsWith("11 mins"))
        assertTrue(text(a, R.id.addressII).endsWith("@Main Street"))
        assertEquals(1, (read("realTimeListenersI/u2") as Map<*, *>).size)

        member("c1", "u2", "Ravi Kumar", 28.70, 77.21)
        // The marker update is delayed, so four seconds of looper time pass before its position
        // changes; the same marker object moves.
        later(4)
        assertEquals(28.70, marker.position.latitude, 1e-9)
        assertEquals(77.21, marker.position.longitude, 1e-9)
        a.findViewById<View>(R.id.chat).performClick()
        val chat = next(a)
        assertEquals(ChatFullScreen::class.java.name to "u2", chat.component!!.className to chat.getStringExtra(Constants.sendToUid))
    }

    /**
     * 28.6873 puts u2 about 0.0873 × 111.2 ≈ 9.7 km away, shown as 10 mins, and 29.3857 about 87.4
     * km, which crosses into the hour form.
     */
    @Test
    fun g2TimeAwayCountsWholeHoursAndMinutes() {
        ravi()
        member("c1", "u2", "Ravi Kumar", 28.6873, 77.20)
        val a = track().get()
        map(a)
        assertTrue(text(a, R.id.duration), text(a, R.id.duration).startsWith("10 mins"))
        member("c1", "u2", "Ravi Kumar", 29.3857, 77.20)
        later(4)
        assertTrue(text(a, R.id.duration), text(a, R.id.duration).startsWith("1 hr"))
    }

    /**
     * The button reads STOP while my listener node exists and Start once it is removed from
     * outside; tapping Start writes a Long under my uid, tapping STOP deletes it and finishes the
     * screen.
     */
    @Test
    fun g3StartAndStopTracking() {
        ravi()
        val a = track().get()
        val status = a.findViewById<Button>(R.id.trackStatus)
        assertTrue(settle { status.text == a.getString(R.string.STOP) })
        write("realTimeListenersI/u2/$me", null)
        assertEquals(a.getString(R.string.Start), status.text)
        status.performClick()
        idle()
        assertTrue(read("realTimeListenersI/u2/$me") is Long)
        assertEquals(a.getString(R.string.STOP), status.text)
        status.performClick()
        idle()
        assertNull(read("realTimeListenersI/u2/$me"))
        assertTrue(a.isFinishing)
    }

    /**
     * Destroying the screen removes my listener, and the button keeps its last text since nothing
     * updates it afterwards.
     */
    @Test
    fun g3ClosedScreenNoLongerFollowsTheTrackingState() {
        ravi()
        val controller = track()
        val status = controller.get().findViewById<Button>(R.id.trackStatus)
        assertTrue(settle { status.text == controller.get().getString(R.string.STOP) })
        controller.pause().stop().destroy()
        idle()
        assertNull(read("realTimeListenersI/u2/$me"))
        assertEquals(controller.get().getString(R.string.STOP), status.text)
    }

    /**
     * u2 is given an old timestamp (1000 ms) and an n value, and the screen then sends it a push
     * titled RealtimeTracking within eleven seconds. Setting rttTrackingStartTime for u2 to 1
     * makes five minutes look elapsed, so only my listener is removed while another user's stays.
     * A listener rewritten afterwards is left alone and the screen stays open.
     */
    @Test
    fun g4TrackedIphoneIsPushedForFiveMinutesThenOnlyMyListenerEnds() {
        ravi(time = 1_000L)
        write("users_location_info/u2/n", "Apple")
        val pushes = pushesTo("u2")
        val a = track().get()
        write("realTimeListenersI/u2/someoneElse", 5L)
        later(11)
        assertTrue(settle { pushes.any { it["title"] == "RealtimeTracking" } })

        Utils.putLongValue("rttTrackingStartTime" + "u2", 1L)
        later(5)
        idle()
        assertNull(read("realTimeListenersI/u2/$me"))
        assertEquals(5L, read("realTimeListenersI/u2/someoneElse"))
        write("realTimeListenersI/u2/$me", 7L)
        later(11)
        assertEquals(7L, read("realTimeListenersI/u2/$me"))
        assertFalse(a.isFinishing)
    }

    /**
     * The cached geofence for c1 is listed before the you entry. Picking it stores the place under
     * trackingDestination plus my uid plus u2 and measures from it: 0.09 degrees of longitude at
     * latitude 28.69 is about 0.09 × 111.2 × cos 28.69° ≈ 8.8 km.
     */
    @Test
    fun g5ChooseADestination() {
        ravi()
        Utils.getPrefs().edit().putString(Constants.placesCacheJson + "c1",
            Gson().toJson(listOf(ModelGeofence("Office", "g1", 28.69, 77.29, 100f, null, null)))).apply()
        val a = track().get()
        idle()
        a.findViewById<View>(R.id.changeDestination).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.placesListView)
        assertEquals(listOf("Office", a.getString(R.string.you)), (0 until list.count).map { list.getItemAtPosition(it) })
        list.performItemClick(null, 0, 0)
        assertEquals("Office", Gson().fromJson(Utils.getStringValue("trackingDestination" + me + "u2", null), ModelGeofence::class.java).placeName)
        assertEquals(a.getString(R.string.distance_from, "Office"), text(a, R.id.changeDestination))
        assertEquals("8.8 km away", text(a, R.id.distance))
    }

    /**
     * Checking the radio button alone stores 30 in both frequency prefs and closes the dialog,
     * with no confirm step.
     */
    @Test
    fun g6RealtimeUpdateFrequency() {
        ravi()
        val a = track().get()
        a.findViewById<View>(R.id.updateFrequency).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.thirty)
        assertEquals(30, Utils.getIntValue("realtimeUpdateFrequency", 0))
        assertEquals(30, Utils.getIntValue("lastUpdateDurationSet", 0))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun g7ShareMyLocationWhileTracking() {
        ravi()
        val a = track().get()
        // Drains services queued during startup so the next check sees only what the switch
        // starts.
        while (shadowOf(app).nextStartedService != null) Unit
        val share = a.findViewById<SwitchCompat>(R.id.showMyLocation)
        share.isChecked = true
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        share.isChecked = false
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /**
     * Tapping the map centre selects u2's marker, 10.0 km from me and 0.0 km from u2; tapping my
     * distance opens a maps URL built from my prefs position.
     */
    @Test
    fun g8DistancesToATappedMarker() {
        ravi()
        val a = track().get()
        map(a)
        tapMapCentre(a)
        assertEquals("10.0 km away from Ravi Kumar", text(a, R.id.myDistance))
        assertEquals("0.0 km away from Ravi Kumar", text(a, R.id.othersDistance))
        a.findViewById<View>(R.id.myDistance).performClick()
        assertEquals("http://maps.google.com/maps?q=loc:28.6,77.2", next(a).dataString)
    }

    /**
     * Leaving the screen enters picture-in-picture; the mode change shows the compact info with
     * the member's name and hides the start/stop button.
     */
    @Test
    fun g9CompactPictureInPictureView() {
        ravi()
        val controller = track()
        val a = controller.get()
        idle()
        controller.userLeaving()
        assertTrue(a.isInPictureInPictureMode)
        a.onPictureInPictureModeChanged(true, Configuration())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.miniModeInfo).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.trackStatus).visibility)
        assertEquals("Ravi Kumar", text(a, R.id.name_mini))
    }

    /**
     * No member position is written here, so the compact view must appear before any location
     * update arrives.
     */
    @Test
    fun g9PictureInPictureBeforeTheFirstUpdate() {
        me = signUp("Asha")
        circle("c1", "Home", "111111", me, "u2")
        val controller = track()
        idle()
        controller.userLeaving()
        controller.get().onPictureInPictureModeChanged(true, Configuration())
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.miniModeInfo).visibility)
    }

    /**
     * The tip shows on first start only; after its positive button a second screen adds no dialog,
     * so the latest is still the dismissed one.
     */
    @Test
    fun g10FirstStartTip() {
        ravi()
        track()
        val tip = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(tip.isShowing)
        tip.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(tip.isShowing)
        track()
        assertSame(tip, ShadowDialog.getLatestDialog())
    }

    /**
     * The foreground notification uses id 577, names the member and gives distance and nearest
     * address; its tap opens tracking for u2 and its first action stops the service. A new start
     * stops itself after 301 seconds, one second past five minutes.
     */
    @Test
    fun g11TrackingNotificationAndItsDismissAction() {
        ravi()
        val controller = Robolectric.buildService(RealTimeTrackingService::class.java, Intent().putExtra("uid", "u2")).create().startCommand(0, 1)
        idle()
        val service = shadowOf(controller.get())
        val note = service.lastForegroundNotification
        assertEquals(577, service.lastForegroundNotificationId)
        assertTrue(note.extras.getString("android.title")!!.startsWith("Ravi Kumar ("))
        assertEquals("10.0 km away from you\n" + app.getString(R.string.near_addr, "Main Street"), note.extras.getCharSequence("android.text").toString())
        assertEquals("u2", shadowOf(note.contentIntent).savedIntents.last().getStringExtra("userPushKey"))

        note.actions[0].actionIntent.send()
        idle()
        assertEquals(RealTimeTrackingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val again = Robolectric.buildService(RealTimeTrackingService::class.java, Intent().putExtra("uid", "u2")).create().startCommand(0, 2)
        later(301)
        assertTrue(shadowOf(again.get()).isStoppedBySelf)
    }

    /**
     * Starting twice then destroying must leave no listener registered, or the member change below
     * would post a notification.
     */
    @Test
    fun g11SecondStartLeavesNoListenerBehindAfterDestroy() {
        ravi()
        val controller = Robolectric.buildService(RealTimeTrackingService::class.java, Intent().putExtra("uid", "u2")).create().startCommand(0, 1)
        controller.startCommand(0, 2).destroy()
        idle()
        member("c1", "u2", "Ravi K", 28.69, 77.20)   // no listener left to bring the notification back
        assertNull(shadowOf(controller.get()).lastForegroundNotification)
    }

    /**
     * With u2's d node removed the address line is empty, so the text ends right after the
     * newline.
     */
    @Test
    fun g11MemberRecordWithoutAddress() {
        ravi()
        write(References.populateMemberList("c1", "u2") + "/d", null)
        val controller = Robolectric.buildService(RealTimeTrackingService::class.java, Intent().putExtra("uid", "u2")).create().startCommand(0, 1)
        idle()
        assertEquals("10.0 km away from you\n", shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.text").toString())
    }

    /**
     * Choosing 15 stores it as the update duration and as the last set value; back returns to
     * MainActivity and finishes.
     */
    @Test
    fun g12LocationUpdateIntervalFromSettings() {
        ravi()
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        settings.findViewById<View>(R.id.updateFrequency).performClick()
        val a = Robolectric.buildActivity(UpdateFrequency::class.java, next(settings)).setup().get()
        a.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.fifteen)
        assertEquals(15, Utils.getUpdateDuration())
        assertEquals(15, Utils.getIntValue("lastUpdateDurationSet", 0))
        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, next(a).component!!.className)
        assertTrue(a.isFinishing)
    }

    /**
     * A fix at my own position gives a marker there, a 100 m circle, 0 m distance and no known
     * address. While paused the fix moves 0.01 degrees north, and resume recomputes 0.01 × 111.2 ≈
     * 1.1 km; stopping stops the GpsService the screen started.
     */
    @Test
    fun g13DistanceToAnyPointFromSettings() {
        ravi()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Posts a GPS fix at the given latitude on a fixed longitude, stamped now.
        fun fix(lat: Double) = shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 77.2; time = System.currentTimeMillis() })
        fix(28.6)
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        settings.findViewById<View>(R.id.anywhereDistance).performClick()
        val controller = Robolectric.buildActivity(AnywhereDistanceActivity::class.java, next(settings)).setup()
        val a = controller.get()
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val map = map(a)
        idle()
        assertEquals(LatLng(28.6, 77.2), map.markers.single().position)
        assertEquals(100.0, map.circles.single().radius, 0.0)
        assertEquals("0 m away from you", text(a, R.id.output))
        runAddressLookups()
        assertEquals(a.getString(R.string.unknown_address), text(a, R.id.address))

        controller.pause()
        fix(28.61)
        idle()
        controller.resume()
        assertEquals("1.1 km away from you", text(a, R.id.output))
        controller.pause().stop()
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /**
     * With no fix the screen stays open, and returning after stop starts GpsService again.
     */
    @Test
    fun g13DistanceScreenWithoutAFixAndAfterReturning() {
        me = signUp("Asha")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(AnywhereDistanceActivity::class.java).setup()
        idle()
        assertFalse(controller.get().isFinishing)
        controller.pause().stop()
        // Forgets the first open's services so the check below sees only the restart's.
        shadowOf(app).clearStartedServices()
        controller.restart().resume()
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    /**
     * Without the short flag the text reads km away from you and a tap opens a geo URI for the
     * point; with it, a 0.001 degree gap shows as 0.001 × 111,200 ≈ 111 m.
     */
    @Test
    fun g14DistanceTextToAPoint() {
        ravi()
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TextView(a)
        UserValidation.setUpDistanceinfo(LatLng(28.69, 77.20), view, false, a)
        assertEquals("10.0 km away from you", view.text.toString())
        view.performClick()
        assertEquals(Constants.geoOpen + "28.69,77.2", next(a).dataString)
        UserValidation.setUpDistanceinfo(LatLng(28.601, 77.20), view, true, a)
        assertEquals("111 m", view.text.toString())
    }
}
