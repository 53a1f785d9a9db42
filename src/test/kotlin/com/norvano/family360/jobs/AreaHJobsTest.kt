/*
 * Robolectric tests for the safety features: the SOS countdown, the feeling-unsafe service,
 * fetching emergency contacts, overspeed alert settings and checks, and the full-screen alert.
 * setUp forms circle c1 and stores a member record only for Bob. It then refreshes Ann's circle
 * list, so anything posted circle-wide reaches c1. myLocation sends Ann's position through
 * LocationService.updateOtherPlaces, which gives the help message its address. Countdowns are
 * driven by idling the main looper for fixed spans of time, not by waiting.
 */
package com.norvano.family360.jobs

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvano.family360.AreaEHSupport.ctx
import com.norvano.family360.AreaEHSupport.fcm
import com.norvano.family360.AreaEHSupport.fix
import com.norvano.family360.AreaEHSupport.place
import com.norvano.family360.AreaEHSupport.row
import com.norvano.family360.R
import com.norvano.family360.TestSupport
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.EmergencyAlertCountdown
import com.norvano.family360.activities.FullScreenActivity
import com.norvano.family360.activities.SpeedLimitSetter
import com.norvano.family360.apiClient.LocationService
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelOverspeed
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FeelingUnsafeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** SOS countdown, feeling-unsafe mode, emergency contacts, overspeed, full-screen alert. */
@RunWith(RobolectricTestRunner::class)
class AreaHJobsTest {
    private lateinit var me: String
    private lateinit var bob: String

    @Before
    fun setUp() {
        bob = signUp("Bob")
        me = signUp("Ann")
        circle("c1", "Family", "123456", me, bob)
        member("c1", bob, "Bob", 12.1, 77.1)
        // The idle() call lets the refreshed circle list arrive before any test posts to c1.
        Refresher.refreshIsAMemberOfCirclesList(me)
        idle()
    }

    /** My own location through the pipeline's upload step: Room row, help message, member records. */
    private fun myLocation(speed: Float = 0f) {
        // The timestamp is the current time, so this location counts as fresh.
        val l = ModelLocation(me, 77.0, 12.0, "Ann", null, hashMapOf(Constants.firebase_update_timestamp to System.currentTimeMillis()),
            speed, 10f, "80", "Google")
        // This address is what the help message and the unsafe notification start from.
        l.address = "Main Street"
        LocationService(ctx()).updateOtherPlaces(l, me)
        idle()
    }

    /**
     * There is no idle() after setup, so each test decides how far the countdown runs.
     */
    private fun countdown() = Robolectric.buildActivity(EmergencyAlertCountdown::class.java,
        Intent(ctx(), EmergencyAlertCountdown::class.java)).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun items(path: String) = (read(path) as Map<String, Map<String, Any?>>?).orEmpty().values.toList()

    @Test
    fun h1_sosCountdownSendsHelp() {
        myLocation()
        // Bob's email becomes the mailto recipient of the help mail.
        write("UsersInfo/$bob/email", "bob@example.com")
        val a = countdown()
        a.findViewById<View>(R.id.cancel_sos).performClick()
        // After a cancel, 12 s pass with nothing posted, and the send button comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertTrue(items("circleSpaces/c1").isEmpty())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.send_sos).visibility)
        a.findViewById<View>(R.id.send_sos).performClick()
        // After send is pressed, 11 s of looper time let the countdown run out and the help be
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        idle()
        val help = items("circleSpaces/c1").single()["data"] as String
        assertTrue(help, help.startsWith("I need help! I am near Main Street"))
        // Bob's own feed gets the same help text as the circle feed.
        assertEquals(listOf(help), items("circleSpaces/$bob").map { it["data"] })
        // The started activity wraps the mail intent in EXTRA_INTENT, the way Intent.createChooser
        // does.
        val mail = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("mailto:bob@example.com", help), listOf(mail.dataString, mail.getStringExtra(Intent.EXTRA_TEXT)))
        assertTrue(a.isFinishing)
    }

    @Test
    fun h2_feelingUnsafeNotificationAndSos() {
        myLocation()
        val a = countdown()
        a.findViewById<Switch>(R.id.feelingUnsafeSwitch).performClick()
        val started = shadowOf(a).nextStartedService
        assertEquals(FeelingUnsafeService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(FeelingUnsafeService::class.java, started).create().startCommand(0, 1).get()
        // The notification text changes once the address is known, so settle polls until it starts
        // with Main Street.
        assertTrue(TestSupport.settle { shadowOf(service).lastForegroundNotification?.let { shadowOf(it).contentText.toString().startsWith("Main Street") } == true })
        val n = shadowOf(service).lastForegroundNotification
        // The first action on the notification sends the SOS, so the same help message lands in
        // c1.
        n!!.actions[0].actionIntent.send()
        idle()
        assertTrue((items("circleSpaces/c1").single()["data"] as String).startsWith("I need help!"))
    }

    @Test
    fun h3_emergencyContactsFetched() {
        // The second contact has no email, yet its number is still stored at index 1.
        write("${Constants.usersEmergencyContacts}/$me", listOf(mapOf("email" to "sis@example.com", "number" to "5550001"), mapOf("number" to "5550002")))
        countdown()
        idle()
        assertEquals("5550001", Utils.getStringValue(Constants.emergencyNumber + 0, null))
        assertEquals("5550002", Utils.getStringValue(Constants.emergencyNumber + 1, null))
    }

    @Test
    fun h4_overspeedAlertSettings() {
        // The screen is rebuilt on each call, so the switch state is read back from stored data,
        // not from the old view.
        fun bobsRow(): View {
            val rv = Robolectric.buildActivity(SpeedLimitSetter::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
            idle()
            return (0 until rv.adapter!!.itemCount).map { row(rv, it) }.single { it.findViewById<TextView>(R.id.name).text == "Bob" }
        }
        // Ann's member record is added here because setUp stores only Bob's.
        member("c1", me, "Ann", 12.0, 77.0)
        val toggle = bobsRow().findViewById<SwitchCompat>(R.id.toggle)
        toggle.performClick()
        idle()
        val alert = read("OverspeedAlerts/$bob/$me") as Map<*, *>
        // The alert is keyed by the watched user, then the watcher: uid is Bob and euid is Ann.
        assertEquals(listOf(17.8816, bob, me), listOf(alert["speedInMps"], alert["uid"], alert["euid"]))
        assertEquals(alert, read("OverspeedAlertsKeep/$me/$bob"))
        assertTrue(bobsRow().findViewById<SwitchCompat>(R.id.toggle).isChecked)
        toggle.performClick()
        idle()
        // Turning the switch off removes both nodes whole, since each held only this one entry.
        assertNull(read("OverspeedAlerts/$bob"))
        assertNull(read("OverspeedAlertsKeep/$me"))
    }

    @Test
    fun h5_overspeedThrottleAndLimits() {
        // Two watchers track Ann, w1 with a limit of 10 and w2 with 30.
        write("OverspeedAlerts/$me/w1", ModelOverspeed("Ann", null, 10.0, true, me, "w1"))
        write("OverspeedAlerts/$me/w2", ModelOverspeed("Ann", null, 30.0, true, me, "w2"))
        // The checks use the cached alerts, so the cache is refreshed before any speed is tested.
        Refresher.refreshOverSpeedCache(me)
        idle()
        val service = LocationService(ctx())
        // A speed of 20 is over w1's limit only.
        service.checkOverSpeed(fix(12.0, 77.0, speed = 20f))
        // A speed of 25 is still under w2's limit, and it must not give w1 a second alert.
        service.checkOverSpeed(fix(12.0, 77.0, speed = 25f))
        idle()
        val alert = items("circleSpaces/w1").single()
        // The message carries the first speed (20), so the second check added nothing.
        assertEquals(ctx().getString(R.string.crossed_speed, "Ann", Utils.getSpeed(20f)), alert["data"])
        assertEquals(3L, alert["spaceType"])
        // Exactly one notification count entry goes to w1.
        assertEquals(1, items("${Constants.notificationsCount}/w1").size)
        assertNull(read("circleSpaces/w2"))
    }

    @Test
    fun h6_fullScreenAlertFromFms() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        // Full-screen notifications only appear when this pref is set.
        Utils.putValue("showFullScreenNotification", true)
        fcm(mapOf("notifType" to "space", "spaceType" to "2", "title" to "Bob", "body" to "Bob reached Home",
            "timestamp" to "1700000000000", "idNumber" to "p1", "uid" to bob))
        // The full-screen alert uses the same notification id, 48, as the place alerts.
        val n = shadowOf(ctx().getSystemService(NotificationManager::class.java)).getNotification(48)
        assertNotNull(n.fullScreenIntent)
        val a = Robolectric.buildActivity(FullScreenActivity::class.java, shadowOf(n.fullScreenIntent).savedIntent).setup().get()
        assertEquals("Bob", a.binding.title.text)
        assertEquals("Bob reached Home", a.binding.body.text)
        assertEquals(View.VISIBLE, a.binding.navigate.visibility)
        a.binding.chat.performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatFullScreen::class.java.name, chat.component!!.className)
        assertEquals(bob, chat.getStringExtra(Constants.sendToUid))
        // Opening the chat with Bob leaves the full-screen screen running.
        assertFalse(a.isFinishing)
    }
}
