/*
 * Robolectric tests for the places features: the list, the place editor, per-member and all-member
 * place alerts, the hidden-place list, arrival and departure detection, the place notification and
 * the map drawing. Each test seeds a fake backend with the support helpers (signUp, circle,
 * member, place, write). It then drives an activity or LocationService and reads backend paths and
 * local caches back to check the outcome. setUp always leaves circle c1 with Ann and Bob in it,
 * and the tests expect Ann's id as the creator and alert owner. Any action that writes in the
 * background is followed by idle() before its results are read.
 */
package com.norvano.family360.jobs

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.norvano.family360.AreaEHSupport.confirm
import com.norvano.family360.AreaEHSupport.ctx
import com.norvano.family360.AreaEHSupport.fcm
import com.norvano.family360.AreaEHSupport.fix
import com.norvano.family360.AreaEHSupport.place
import com.norvano.family360.AreaEHSupport.row
import com.norvano.family360.R
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.activities.PlaceDetailActivity
import com.norvano.family360.activities.PlacesList
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.apiClient.LocationService
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Places, their alerts, arrival/departure detection. Ann (me) and Bob share circle c1. */
@RunWith(RobolectricTestRunner::class)
class AreaEJobsTest {
    private lateinit var me: String
    private lateinit var bob: String

    @Before
    fun setUp() {
        bob = signUp("Bob")
        me = signUp("Ann")
        circle("c1", "Family", "123456", me, bob)
        // Both members get stored coordinates in c1; e8 relies on Ann's entry when her fixes are
        // matched to places.
        member("c1", me, "Ann", 12.0, 77.0)
        member("c1", bob, "Bob", 12.1, 77.1)
    }

    /**
     * setup() runs create, start and resume, and idle() lets the place data load into the adapter
     * before any row is read.
     */
    private fun list() = Robolectric.buildActivity(PlacesList::class.java).setup().get().also { idle() }

    /**
     * With g null this opens the editor for a new place. Otherwise it passes the place under the
     * same "geofence" extra that e1 shows the list using.
     */
    private fun edit(g: ModelGeofence? = null) = Robolectric.buildActivity(EditMyPlace::class.java,
        Intent(ctx(), EditMyPlace::class.java).apply { g?.let { putExtra("geofence", it) } }).setup().get().also { idle() }

    /**
     * single() throws unless exactly one cached place has the id, so tests read this right after
     * place(). That means they rely on place() also filling the c1 cache.
     */
    private fun cached(id: String) = Utils.loadCachePlaces("c1").single { it.geofenceId == id }

    /**
     * Children sit under generated keys, so only the values are kept; an absent path gives an
     * empty list rather than null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun items(path: String) = (read(path) as Map<String, Map<String, Any?>>?).orEmpty().values.toList()

    @Test
    fun e1_listPlaces() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        val a = list()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(View.GONE, a.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("Home", row(rv, 0).findViewById<TextView>(R.id.name).text)
        // Bob created Home, not Ann, so its delete icon is kept invisible in her list.
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById<View>(R.id.del).visibility)
        row(rv, 0).findViewById<View>(R.id.placeContainer).performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(EditMyPlace::class.java.name, opened.component!!.className)
        assertEquals("p1", (opened.getSerializableExtra("geofence") as ModelGeofence).geofenceId)
        a.findViewById<View>(R.id.addPlace).performClick()
        assertEquals(EditMyPlace::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.upgrade).performClick()
        assertEquals(PremiumPurchases::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The list is still open, so this checks that a place added later reaches the adapter
        // without reopening the screen.
        place("c1", "p2", "School", 13.0, 77.0, me)
        assertEquals(2, rv.adapter!!.itemCount)
        // Removing the whole Geofences/c1 node empties the list and shows the empty view, whose
        // own add_place button is then checked.
        write("Geofences/c1", null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.emptyView).visibility)
        a.findViewById<View>(R.id.add_place).performClick()
        assertEquals(EditMyPlace::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun e2_addPlace() {
        // The new place takes its coordinates from these saved strings, which come back as the
        // doubles 12.5 and 77.5.
        Utils.getPrefs().edit().putString(Constants.latitude, "12.5").putString(Constants.longitude, "77.5").apply()
        val a = edit()
        a.findViewById<EditText>(R.id.name).setText("School")
        a.findViewById<SwitchCompat>(R.id.notifyAllSwitch).isChecked = true
        a.findViewById<View>(R.id.saveButton).performClick()
        idle()
        val (id, p) = (read("Geofences/c1") as Map<*, *>).entries.single().let { it.key as String to it.value as Map<*, *> }
        // The radius is never set in the editor, so 150 is the default; backend whole numbers read
        // back as Long.
        assertEquals(listOf("School", 12.5, 77.5, 150L, me), listOf(p["placeName"], p["latitude"], p["longitude"], p["radius"], p["creatorsId"]))
        // With notify-all on, alerts are written for every circle member including the creator,
        // each with the value "0".
        assertEquals(mapOf(me to "0", bob to "0"), read("GeofenceAlerts/$id/$me/Arrival"))
        assertEquals(mapOf(me to "0", bob to "0"), read("GeofenceAlerts/$id/$me/Departure"))
        // Bob's feed gets one item of spaceType 5; e9 shows that this type opens the places list.
        assertEquals(5L, items("circleSpaces/$bob").single()["spaceType"])
        assertEquals("School", cached(id).placeName)
        assertTrue(a.isFinishing)
    }

    @Test
    fun e3_editPlaceKeepsIcon() {
        place("c1", "p1", "Gym", 12.0, 77.0, me, icon = 3)
        val a = edit(cached("p1"))
        a.findViewById<EditText>(R.id.name).setText("Big gym")
        // Editing an existing place saves through the next button, not saveButton as in e2.
        a.findViewById<View>(R.id.next).performClick()
        idle()
        assertEquals("Big gym", read("Geofences/c1/p1/placeName"))
        // The icon code set at creation (3) survives an edit that only changes the name.
        assertEquals(3L, read("Geofences/c1/p1/iconCode"))
        assertEquals("Big gym", cached("p1").placeName)
        assertTrue(a.isFinishing)
    }

    @Test
    fun premiumGateAndCreatorRule() {
        place("c1", "p1", "Gym", 12.0, 77.0, bob)
        val other = edit(cached("p1"))
        // For a place Bob created, Ann sees who created it and no delete button.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.createdBy).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.delete).visibility)
        other.findViewById<EditText>(R.id.name).setText("Mine now")
        // A non-creator can still press save: after the dialog is confirmed the screen closes, but
        // the stored name stays "Gym".
        other.findViewById<View>(R.id.next).performClick()
        confirm()
        assertTrue(other.isFinishing)
        assertEquals("Gym", read("Geofences/c1/p1/placeName"))

        place("c1", "p2", "Park", 13.0, 77.0, bob)
        // With two places in c1, opening the editor for a new place starts PremiumPurchases and
        // finishes at once; e2 shows the editor stays open when c1 has none.
        val gated = edit()
        assertEquals(PremiumPurchases::class.java.name, shadowOf(gated).nextStartedActivity.component!!.className)
        assertTrue(gated.isFinishing)
        // The subscription flag is stored per user, keyed by Constants.subscribed plus the user id
        // in the private prefs.
        ctx().getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE).edit().putBoolean(Constants.subscribed + me, true).apply()
        val subscribed = edit()
        assertNull(shadowOf(subscribed).nextStartedActivity)
        assertFalse(subscribed.isFinishing)
    }

    @Test
    fun e4_deletePlace() {
        place("c1", "p1", "Park", 12.0, 77.0, me)
        // This alert belongs to Bob, yet deleting the place must remove the whole
        // GeofenceAlerts/p1 node, other members' settings included.
        write("GeofenceAlerts/p1/$bob/Arrival/$me", "0")
        val a = edit(cached("p1"))
        a.findViewById<View>(R.id.delete).performClick()
        confirm()
        assertNull(read("Geofences/c1/p1"))
        assertNull(read("GeofenceAlerts/p1"))
        assertTrue(Utils.loadCachePlaces("c1").isEmpty())
        assertTrue(a.isFinishing)
    }

    @Test
    fun e4_declinedDeleteUncoversTheScreen() {
        place("c1", "p1", "Park", 12.0, 77.0, me)
        val a = edit(cached("p1"))
        a.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Declining hides the progress overlay again and leaves the place and the screen
        // untouched.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBarHolder).visibility)
        assertEquals("Park", read("Geofences/c1/p1/placeName"))
        assertFalse(a.isFinishing)
    }

    @Test
    fun e5_showOrHidePlaceOnMaps() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        val show = row(list().findViewById(R.id.recyclerView), 0).findViewById<SwitchCompat>(R.id.showPlaceSwitch)
        // A place not in the hidden list starts with its map switch on; each click adds or removes
        // its id.
        assertTrue(show.isChecked)
        show.performClick()
        assertEquals(listOf("p1"), Utils.loadHiddenPlaces())
        show.performClick()
        assertEquals(emptyList<String>(), Utils.loadHiddenPlaces())
    }

    @Test
    fun e6_memberArrivalAndDepartureAlerts() {
        place("c1", "p1", "Home", 12.0, 77.0, me)
        // Ann gets an arrival alert for Bob but no departure alert, and the two switches must show
        // exactly that.
        write("GeofenceAlerts/p1/$me/Arrival/$bob", "0")
        val r = row(edit(cached("p1")).findViewById(R.id.recyclerView), 0)
        assertEquals("Bob", r.findViewById<TextView>(R.id.name_of_member).text)
        val arrival = r.findViewById<SwitchCompat>(R.id.arrivalSwitch)
        val departure = r.findViewById<SwitchCompat>(R.id.departureSwitch)
        assertTrue(arrival.isChecked)
        assertFalse(departure.isChecked)
        departure.performClick()
        arrival.performClick()
        idle()
        // Turning arrival off removes the whole Arrival key rather than leaving an empty map.
        assertEquals(mapOf("Departure" to mapOf(bob to "0")), read("GeofenceAlerts/p1/$me"))
    }

    @Test
    fun e7_allAlertsForPlaceOnOff() {
        // Bob created Home and Ann has no alerts for it, so the all-alerts switch starts off.
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        val alerts = row(list().findViewById(R.id.recyclerView), 0).findViewById<SwitchCompat>(R.id.alertsSwitch)
        assertFalse(alerts.isChecked)
        alerts.performClick()
        idle()
        // Turning alerts on writes every member except Ann herself.
        assertEquals(mapOf(bob to "0"), read("GeofenceAlerts/p1/$me/Arrival"))
        // While alerts are on, a member added to the circle is written into Ann's alerts without
        // any further click.
        write("circleInfo/c1/groupMembersUID", listOf(me, bob, "carl"))
        assertEquals(mapOf(bob to "0", "carl" to "0"), read("GeofenceAlerts/p1/$me/Departure"))
        alerts.performClick()
        idle()
        // Off removes Ann's whole node for the place, and a later member change must not bring it
        // back.
        assertNull(read("GeofenceAlerts/p1/$me"))
        write("circleInfo/c1/groupMembersUID", listOf(me, bob))
        assertNull(read("GeofenceAlerts/p1/$me"))
    }

    @Test
    fun e7_alertsSwitchWritesOnlyForItsPlace() {
        place("c1", "p2", "Home", 12.0, 77.0, bob)
        // Ann's alerts for p2 are on, so the recycled row must not write to p2 when it is rebound
        // to School.
        write("GeofenceAlerts/p2/$me/Arrival/$bob", "0")
        val rv = list().findViewById<RecyclerView>(R.id.recyclerView)
        // A place listed before Home: Home's old row now shows School, whose alerts are off.
        place("c1", "p1", "School", 12.5, 77.5, bob)
        assertEquals("School", row(rv, 0).findViewById<TextView>(R.id.name).text)
        assertEquals(mapOf(bob to "0"), read("GeofenceAlerts/p2/$me/Arrival"))
        // School's alerts on here, then off in the list opened again: member changes rewrite nothing.
        row(rv, 0).findViewById<SwitchCompat>(R.id.alertsSwitch).performClick()
        idle()
        // The reopened list shows School's alerts as on, which proves the earlier click wrote to
        // p1.
        val again = row(list().findViewById(R.id.recyclerView), 0).findViewById<SwitchCompat>(R.id.alertsSwitch)
        assertTrue(again.isChecked)
        again.performClick()
        idle()
        write("circleInfo/c1/groupMembersUID", listOf(me, bob, "carl"))
        assertNull(read("GeofenceAlerts/p1/$me"))
    }

    @Test
    fun e8_arrivalThenDepartureFromLocationUpdates() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        // Ann's circle list is refreshed so the service knows which circles' places to test her
        // fixes against.
        Refresher.refreshIsAMemberOfCirclesList(me)
        write("GeofenceAlerts/p1/$bob/Arrival/$me", "0")
        val service = LocationService(ctx())
        // A first fix at Home's centre counts as an arrival.
        service.geoFencingSetup(fix(12.0, 77.0))
        idle()
        // 16 s later (app code reads the real clock): the 15 s setup throttle has passed
        Utils.putLongValue("geofenceSetup$me", Utils.getLongValue("geofenceSetup$me") - 16_000)
        // A latitude change of 0.01° is about 1.1 km, well outside the 150 m radius, so this fix
        // counts as leaving.
        service.geoFencingSetup(fix(12.01, 77.0))
        idle()
        val feed = items("circleSpaces/c1").map { it["data"] as String }.sorted()
        assertEquals(listOf(ctx().getString(R.string.left_, "Ann", "Home", Utils.getTwoDigitTime()),
            ctx().getString(R.string.reached_, "Ann", "Home", Utils.getTwoDigitTime())), feed)
        // Bob's feed holds only the arrival, since his alert for Ann covers Arrival alone.
        assertEquals(listOf(feed[1]), items("circleSpaces/$bob").map { it["data"] })
    }

    @Test
    fun e8_overlappingPlacesGiveOneArrival() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        place("c1", "p2", "Garden", 12.0005, 77.0, bob)   // 55 m away: both 150 m circles hold the fix
        Refresher.refreshIsAMemberOfCirclesList(me)
        LocationService(ctx()).geoFencingSetup(fix(12.0, 77.0))
        idle()
        // Only one current place is kept per circle, and with both places holding the fix it is
        // p1.
        assertEquals("p1", Utils.getStringValue(Constants.geofenceId + "c1", null))
        val feed = items("circleSpaces/c1").map { it["data"] as String }
        // Formatting with an empty time argument gives the message text before the time, so one
        // Home arrival is matched whatever the clock says.
        assertTrue(feed.size == 1 && feed[0].startsWith(ctx().getString(R.string.reached_, "Ann", "Home", "")))
    }

    @Test
    fun e9_placeAlertNotificationOpensPlaces() {
        fcm(mapOf("notifType" to "space", "spaceType" to "5", "title" to "Bob", "body" to "Bob added a place", "uid" to bob))
        // Place alerts are posted under notification id 48.
        val n = shadowOf(ctx().getSystemService(NotificationManager::class.java)).getNotification(48)
        assertEquals("Bob added a place", shadowOf(n).contentText)
        assertEquals(PlacesList::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun e10_placesDrawnOnMaps() {
        place("c1", "p1", "Home", 12.0, 77.0, bob)
        place("c1", "p2", "Gym", 12.2, 77.2, bob)
        Utils.saveHiddenList(arrayListOf("p2"))
        // The "20" here becomes the 20 m circle asserted below.
        val stay = ModelTimeLine("Main Street", hashMapOf("timeStamp" to 1L), "20", "77.0", "12.0", 2L)
        val a = Robolectric.buildActivity(PlaceDetailActivity::class.java,
            Intent(ctx(), PlaceDetailActivity::class.java).putExtra("timeLineObject", stay)).setup().get()
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // Gym is in the hidden list, so only Home gets a marker; untitled markers are filtered
        // out.
        assertEquals(listOf("Home"), map!!.markers.mapNotNull { it.title })
        // The stay's 20 m circle is drawn together with Home's 150 m circle; the hidden Gym gets
        // none.
        assertEquals(listOf(20.0, 150.0), map!!.circles.map { it.radius })
    }
}
