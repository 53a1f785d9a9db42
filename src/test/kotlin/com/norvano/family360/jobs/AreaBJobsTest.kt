/*
 * Drives the main screen for a signed-in user whose circle c1 already has members. The tests cover
 * the map and its markers, the GPS service lifecycle, switching circles in the drawer, preference
 * listeners, deep links, permission and connectivity prompts, the showcase and menu, refresh
 * throttling, member rows and member actions. family builds that setup and returns the user's uid;
 * main launches MainActivity, and map, rows, row, dialog and texts read its views. started, opened
 * and services return what was launched since their last call. A test therefore calls one of them
 * first to clear earlier launches, and uses settle or await to let posted and asynchronous work
 * finish.
 */
package com.norvano.family360.jobs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.format.DateFormat
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.norvano.family360.AreaBSupport.app
import com.norvano.family360.AreaBSupport.await
import com.norvano.family360.AreaBSupport.dialog
import com.norvano.family360.AreaBSupport.family
import com.norvano.family360.AreaBSupport.main
import com.norvano.family360.AreaBSupport.map
import com.norvano.family360.AreaBSupport.opened
import com.norvano.family360.AreaBSupport.row
import com.norvano.family360.AreaBSupport.rows
import com.norvano.family360.AreaBSupport.services
import com.norvano.family360.AreaBSupport.settle
import com.norvano.family360.AreaBSupport.started
import com.norvano.family360.AreaBSupport.texts
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.TestSupport
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.write
import com.norvano.family360.ViewHolders.MemberViewHolder
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.CircleMap
import com.norvano.family360.activities.CircleSettings
import com.norvano.family360.activities.EmergencyAlertCountdown
import com.norvano.family360.activities.LocationHistoryOnMap
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.PlacesList
import com.norvano.family360.activities.showCircleInfo
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.necessarySettings.RLPService
import com.norvano.family360.other.Constants
import com.norvano.family360.other.SelectContact
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FcmLocationUpdate
import com.norvano.family360.services.GpsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The fixed screen size gives every test the same layout, so list rows can be read by child index.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AreaBJobsTest {
    private val lm get() = app.getSystemService(LocationManager::class.java)
    private fun mainIntent() = Intent(app, MainActivity::class.java)
    /**
     * The fragment in frame_container. Tests compare it by identity to tell whether the map was
     * rebuilt.
     */
    private fun shownMap(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.frame_container)

    @Test
    fun b1_mainScreenHostsTheMapAndRunsGpsWhileShown() {
        val me = family()
        val c = main()
        assertTrue(shownMap(c.get()) is CircleMap)
        // Opening the screen starts GpsService.
        assertTrue(GpsService::class.java.name in services())
        // The service, run as Android runs it, keeps each fix where the screens read it and in my member record.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.1; longitude = 11.5 })
        // Robolectric only records the start, so the service is run by hand. It picks up the fix
        // simulated just above.
        Robolectric.buildService(GpsService::class.java).create().startCommand(0, 1)
        // The latitude is kept in preferences as a string.
        assertEquals("48.1", Utils.getPrefs().getString(Constants.latitude, null))
        // The member record's m field receives the number. await polls because that write finishes
        // asynchronously.
        assertTrue(await { (read(References.populateMemberList("c1", me)) as Map<*, *>)["m"] == 48.1 })
        c.pause().stop()
        // Stopping the screen stops the service.
        assertEquals(GpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // A stopped screen no longer follows sign-in: signing out elsewhere leaves it to that screen.
        started(c.get())
        FirebaseAuth.getInstance().signOut()
        TestSupport.idle()
        assertEquals(emptyList<String>(), started(c.get()))
    }

    @Test
    fun b2_mapShowsAMarkerPerMemberThatFollowsTheirRecordAndItsButtonsOpenTheirScreens() {
        family()
        val a = main().get()
        val map = map(a)
        // One marker per member, titled with the member's name.
        assertEquals(listOf("Ann", "Bob"), map.markers.map { it.title }.sorted())
        // Rewriting a member's record moves that member's marker to the new position.
        TestSupport.member("c1", "u2", "Bob", 52.05, 13.05)
        assertEquals(LatLng(52.05, 13.05), map.markers.first { it.title == "Bob" }.position)
        // Clears launches from opening, so the list below holds only the three button launches.
        started(a)
        for (id in listOf(R.id.sos, R.id.settings, R.id.ic_history)) a.findViewById<View>(id).performClick()
        assertEquals(listOf(EmergencyAlertCountdown::class.java.name, com.norvano.family360.activities.Settings::class.java.name,
            LocationHistoryOnMap::class.java.name), started(a))
    }

    @Test
    fun b3_drawerListsMyCirclesAndTheFirstOpeningSwitchesToTheSelectedOne() {
        val me = family()
        TestSupport.circle("c2", "Work", "XYZ789", me)
        // On the server, c1 is marked as the user's selected circle and c2 is not.
        write("groupsOwnedByUsers/$me/c1/selectedByUser", true)
        write("groupsOwnedByUsers/$me/c2/selectedByUser", false)
        // With isANewUser false, this opening counts as a returning user's.
        val a = main(mainIntent().putExtra(Constants.isANewUser, false)).get()
        val list = a.findViewById<ListView>(R.id._availableCirclesListView)
        assertEquals(listOf("Home", "Work"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text })
        // Only the selected circle's row shows the checked box.
        assertEquals(R.drawable.ic_white_check_box,
            shadowOf(list.getChildAt(0).findViewById<android.widget.ImageView>(R.id.selectedCircle).drawable).createdFromResId)
        assertEquals("c1", Utils.currentSelectedCircle())
        // The first opening is recorded as done.
        assertFalse(Utils.getPrefs().getBoolean(Constants.isFirstOpening, true))
    }

    @Test
    fun b4_tappingACircleInTheDrawerSwitchesToIt() {
        val me = family()
        TestSupport.circle("c2", "Work", "XYZ789", me)
        // Starts with c1 as the locally selected circle.
        Utils.saveSelectedCircleToPrefs("Home", "c1")
        val a = main().get()
        val before = shownMap(a)
        // navi opens the drawer, and settle lets the list lay out its rows.
        a.binding.navi.performClick()
        settle()
        val list = a.findViewById<ListView>(R.id._availableCirclesListView)
        // Child 1 is the second circle, Work.
        list.getChildAt(1).findViewById<View>(R.id.linearLayoutTouch).performClick()
        settle()
        assertEquals("c2", Utils.currentSelectedCircle())
        assertEquals("Work", Utils.getStringValue("selectedCircleCachedName$me", null))
        // The server flags flip: false for c1, true for c2.
        assertEquals(listOf(false, true), listOf("c1", "c2").map { read("groupsOwnedByUsers/$me/$it/selectedByUser") })
        // The new circle's member ids are cached; here the set holds only the user.
        assertEquals(setOf(me), Utils.getPrefs().getStringSet("membersInCircle" + "c2", null))
        // A fresh map fragment replaces the old one, and the drawer closes.
        assertNotSame(before, shownMap(a))
        assertFalse(a.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun b5_selectedCircleAndUnreadPrefChangesUpdateTheScreen() {
        val me = family()
        val a = main().get()
        val before = shownMap(a)
        // Removing the selected-circle preference while the screen is open makes it pick c1 again
        // and rebuild the map.
        Utils.getPrefs().edit().remove("selectedCircle$me").apply()
        settle()
        assertEquals("c1", Utils.currentSelectedCircle())
        assertNotSame(before, shownMap(a))
        assertEquals(View.GONE, a.binding.badge.visibility)
        // Setting the unread flag in preferences alone is enough to show the badge.
        Utils.putValue("showUnreadNotification", true)
        settle()
        assertEquals(View.VISIBLE, a.binding.badge.visibility)
    }

    @Test
    fun b6_refreshRequestSwitchesToTheCachedCircleAndRestartsLocation() {
        val me = family()
        // The refresh extra switches to the cached circle and marks it as selected on the server.
        val a = main(mainIntent().putExtra(Constants.refreshMainScreen, true)).get()
        assertEquals(true, read("groupsOwnedByUsers/$me/c1/selectedByUser"))
        // Started by onCreate and onResume, and once more by the refresh.
        assertEquals(3, services().count { it == GpsService::class.java.name })
        // The extra is removed after use, so the same intent does not trigger a second refresh.
        assertFalse(a.intent.hasExtra(Constants.refreshMainScreen))
    }

    @Test
    fun b7_deepLinksOpenWhatTheyName() {
        family()
        // Resolves the component that handles the link through the package manager, opens the main
        // screen with the link aimed at that component, and returns what the screen starts next.
        fun open(link: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            return shadowOf(main(intent.setClassName(info.packageName, info.name)).get()).nextStartedActivity
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, open("family360://settings").action)
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, open("family360://data-connectivity").action)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, open("family360://disable-bo").action)
        // The location-sharing link opens the settings of the selected circle.
        val sharing = open("family360://enable-location-sharing")
        assertEquals(CircleSettings::class.java.name, sharing.component!!.className)
        assertEquals("c1", sharing.getStringExtra("selectedCircle"))
    }

    @Test
    fun b8_locationPermissionThenSettingsStartGpsService() {
        // The user has not granted location yet.
        family(permitted = false)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val a = main().get()
        val ask = shadowOf(a).lastRequestedPermission
        // Fine location alone is requested with code 1, and no service runs until the grant
        // arrives.
        assertEquals(1, ask.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), ask.requestedPermissions.toList())
        assertFalse(GpsService::class.java.name in services())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is delivered the way the platform would. With both providers off, the screen
        // then opens location settings for a result.
        a.onRequestPermissionsResult(1, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestSupport.idle()
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS is on when the result comes back, so the service starts exactly once.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(GpsService::class.java.name), services())
    }

    @Test
    fun b9_backgroundLocationIsExplainedThenRequested() {
        family()
        // family grants fine location, and background location is denied, so an explanation dialog
        // comes before any request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val a = main().get()
        assertTrue(a.getString(R.string.background_location_permission_title) in texts(dialog().window!!.decorView))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val ask = shadowOf(a).lastRequestedPermission
        // The positive button asks for background location alone, with request code 45.
        assertEquals(45, ask.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), ask.requestedPermissions.toList())
    }

    @Test
    fun b10_noConnectionOffersTheWifiSettings() {
        family()
        // With no active network, the screen warns as soon as it opens.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val a = main().get()
        assertTrue("No internet connection" in texts(dialog().window!!.decorView))
        // Clears launches from opening, so only the button's launch is listed.
        started(a)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // The warning's positive button opens the Wi‑Fi settings.
        assertEquals(listOf(Settings.ACTION_WIFI_SETTINGS), started(a))
    }

    @Test
    fun b11_showcaseMenuAndFabOpenTheirTargets() {
        family()
        val a = main().get()
        // The showcase walkthrough shows on this first run.
        assertTrue(a.getString(R.string.showcase_title) in texts(dialog().window!!.decorView))
        dialog().dismiss()
        TestSupport.idle()
        // Dismissing it records the walkthrough as completed.
        assertTrue(Utils.getBoolFromPrefs("walkThroughCompleted"))
        val menu = a.binding.navView.menu
        // The free-trial menu item shows 20 days left for this account.
        assertEquals(a.getString(R.string.free_trial_days_left, 20L), menu.findItem(R.id.nav_free_trial).title)
        started(a)
        menu.performIdentifierAction(R.id.nav_places, 0)
        menu.performIdentifierAction(R.id.nav_free_trial, 0)
        a.binding.addMembers.performClick()
        val opened = opened(a)
        // Places, the trial screen and circle info open in click order, and circle info receives
        // the circle id.
        assertEquals(listOf(PlacesList::class.java.name, StartLimitedTrial::class.java.name, showCircleInfo::class.java.name),
            opened.map { it.component!!.className })
        assertEquals("c1", opened[2].getStringExtra("circlePushId"))
    }

    @Test
    fun b12_toolbarRefreshAsksTheCircleForLocationsAtMostEvery30s() {
        family()
        val a = main().get()
        assertEquals("Home", a.findViewById<TextView>(R.id.mainActivity_toolbar_title).text)
        // The subtitle under the circle name is visible.
        assertEquals(View.VISIBLE, a.binding.subTitile.visibility)
        // The throttle stamp is kept per circle.
        val key = "lastInstantUpdateInvocation" + "c1"
        a.binding.chatLayout.performClick()
        // The first tap stores the time the request went out.
        val first = Utils.getLongValue(key)
        assertTrue(first > 0)
        a.binding.chatLayout.performClick()
        // A second tap at once changes nothing, because less than 30 s have passed.
        assertEquals(first, Utils.getLongValue(key))
        // Moving the stamp 30 s back unblocks the next tap, which stores the current time. For
        // example, a first stamp T becomes T − 30 000, and the tap then writes a value of at least
        // T.
        Utils.putLongValue(key, first - 30_000)
        a.binding.chatLayout.performClick()
        assertTrue(Utils.getLongValue(key) >= first)
    }

    @Test
    fun b13_memberPanelListsDashMembersAddMemberAndFeatures() {
        family()
        val a = main().get()
        val r = rows(a)
        // Five rows for this two-member circle.
        assertEquals(5, r.adapter!!.itemCount)
        // Position 4 holds a nested list with two feature items.
        assertEquals(2, r.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<RecyclerView>(R.id.featureView).adapter!!.itemCount)
        started(a)
        // Position 3 is the add-member row, which opens circle info for c1.
        r.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.layout_container).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(showCircleInfo::class.java.name, next.component!!.className)
        assertEquals("c1", next.getStringExtra("circlePushId"))
    }

    @Test
    fun b14_memberRowShowsNameStatusTimeAndBattery() {
        family()
        val yesterday = System.currentTimeMillis() - 86_400_000L
        // A member with a long name and a fix that is one day old.
        TestSupport.member("c1", "u2", "Bartholomew Christopher Smith", 52.01, 13.01, yesterday)
        write(References.populateMemberList("c1", "u2") + "/i", "https://example.com/bob.png")
        // A 200 m place centred on the member's exact position, so the member is inside it.
        write("Geofences/c1/p1", mapOf("placeName" to "School", "geofenceId" to "p1", "latitude" to 52.01, "longitude" to 13.01, "radius" to 200))
        val a = main().get()
        // The row is found by the first 22 characters of the name.
        val row = row(a, "Bartholomew Christophe")
        assertEquals("School", row.findViewById<TextView>(R.id.member_status).text)
        // A member who is at a known place has no add-place button.
        assertEquals(View.GONE, row.findViewById<View>(R.id.addPlace).visibility)
        assertEquals(a.getString(R.string.yesterday_at_, DateFormat.format("h:mm aa", yesterday)), row.findViewById<TextView>(R.id.member_time_stamp).text.toString())
        // The user's own row starts with the since text.
        assertTrue(row(a, "Ann").findViewById<TextView>(R.id.member_time_stamp).text.startsWith(a.getString(R.string.since)))
        assertEquals("80", row.findViewById<TextView>(R.id._batteryPercent).text)
        // The profile image address is cached under a key that ends in the member's uid.
        assertEquals("https://example.com/bob.png", Utils.getStringValue("cachedImageUrl" + "u2", null))
        // Tapping the picture opens a dialog.
        row.findViewById<View>(R.id.image).performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun b14_reboundMemberRowKeepsItsOwnStatus() {
        family()
        val a = main().get()
        // Reuses the holder that is currently bound to the second member.
        val holder = rows(a).getChildViewHolder(row(a, "Bob")) as MemberViewHolder
        val now = hashMapOf(Constants.firebase_update_timestamp to System.currentTimeMillis())
        val carl = ModelLocation("u3", 13.02, 52.02, "Carl", null, now, 0f, 10f, "70", "Google").apply { address = "Side Street" }
        // Error code 1 with a message makes the status show that message in place of the address.
        val dana = ModelLocation("u4", 13.03, 52.03, "Dana", null, now, 0f, 10f, "60", "Google")
            .apply { address = "Park Road"; errorCode = 1; errorMessage = "Battery optimisation is on" }
        // Threads alive before binding, so that the lookup threads started by the two binds can be
        // told apart.
        val before = Thread.getAllStackTraces().keys
        // Carl's address lookup is still under way when the row is bound to Dana.
        holder.bindMember(carl, a, shownMap(a) as CircleMap)
        holder.bindMember(dana, a, shownMap(a) as CircleMap)
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join(30_000) }
        // The join above waited up to 30 s for each new thread with the default Thread- name. idle
        // then runs what those threads posted to the main looper.
        TestSupport.idle()
        // A late result for the earlier binding must not overwrite the status of the current one.
        assertEquals("Battery optimisation is on", holder.itemView.findViewById<TextView>(R.id.member_status).text)
    }

    @Test
    fun b15_tappingAMemberRowFocusesThemOnTheMap() {
        family()
        val a = main().get()
        val map = map(a)
        // Tapping a row shows the extra info panel with a distance and centres the camera on the
        // member.
        row(a, "Bob").performClick()
        settle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.extra_info).visibility)
        assertTrue(a.findViewById<TextView>(R.id.dist).text.isNotEmpty())
        assertEquals(LatLng(52.01, 13.01), map.cameraPosition.target)
        // The member dialog offers location history, realtime tracking and message, in that order.
        val items = dialog().listView
        assertEquals(listOf(R.string.location_history, R.string.realtime_tracking, R.string.message).map { a.getString(it) },
            (0 until items.count).map { items.adapter.getItem(it).toString() })
        started(a)
        // Position 2 is message, which opens chat addressed to that member's uid.
        items.performItemClick(null, 2, 2)
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatFullScreen::class.java.name, chat.component!!.className)
        assertEquals("u2", chat.getStringExtra(Constants.sendToUid))
    }

    @Test
    fun b16_staleMemberIsAskedToRefreshByPremiumUsersEvenWhenFreeOnesMayNot() {
        val me = family()
        // A fix that is five minutes old, so the member counts as stale.
        TestSupport.member("c1", "u2", "Bob", 52.01, 13.01, System.currentTimeMillis() - 5 * 60_000)
        // This flag blocks update requests for free users.
        Utils.putValue("disableFCMUpdate", true)
        // This process subscribes to the member's topic, so it receives what is sent to that
        // device.
        FirebaseMessaging.getInstance().subscribeToTopic("u2")
        val a = main().get()
        rows(a)
        // Zero: no request went out while the user was free.
        assertEquals(0L, Utils.getLongValue("fcmPayloadLastInvocation" + "u2"))
        // An expiry one day ahead makes the user premium.
        write("subscriptions/$me", mapOf("expiryTime" to mapOf("updateTimeStamp" to System.currentTimeMillis() + 86_400_000L)))
        settle()
        a.findViewById<View>(R.id.refresh_map).performClick()
        settle()
        // Refresh now sends the request and stamps the per-member time. The message then reaches
        // this process, which starts FcmLocationUpdate.
        assertTrue(Utils.getLongValue("fcmPayloadLastInvocation" + "u2") > 0)
        // Bob's device (this process, subscribed to his topic) gets updateLocation and starts its on-demand update.
        assertTrue(await { FcmLocationUpdate::class.java.name in services() })
    }

    @Test
    fun b17_memberWarningOffersFixesAndMessages() {
        family()
        val bob = References.populateMemberList("c1", "u2")
        // eC holds the error code and eM the message that the row shows as status.
        write("$bob/eC", 1)
        write("$bob/eM", "Battery optimisation is on")
        val a = main().get()
        assertEquals("Battery optimisation is on", row(a, "Bob").findViewById<TextView>(R.id.member_status).text)
        row(a, "Bob").findViewById<View>(R.id.exclaim).performClick()
        assertTrue(a.getString(R.string.error_msg_i) in texts(dialog().window!!.decorView))
        started(a)
        // The neutral button opens contact selection. The whatsapp extra is read with a default of
        // true and comes back false.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        TestSupport.idle()
        val sms = shadowOf(a).nextStartedActivity
        assertEquals(SelectContact::class.java.name, sms.component!!.className)
        assertFalse(sms.getBooleanExtra("whatsapp", true))
        // Location off on Bob's phone (error code 0, status from the address): the fix dialog also restarts RLPService.
        write("$bob/eC", 0)
        write("$bob/d", "GPS/Locations disabled")
        // Clears earlier service starts, so the check below sees only the dialog's.
        services()
        row(a, "Bob").findViewById<View>(R.id.exclaim).performClick()
        // Opening the fix dialog in this case restarts RLPService.
        assertTrue(RLPService::class.java.name in services())
    }
}
