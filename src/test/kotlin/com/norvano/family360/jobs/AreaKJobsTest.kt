/*
 * Tests the app's push handling and location pipeline under Robolectric. Each test either sends a
 * push through push(...) with key/value data or drives a service or listener directly. It then
 * checks shared preferences, database nodes read through read and node, the Room table, posted
 * notifications or started intents. signIn fills me before every test, and most helpers key their
 * data by it. Some tests play two phones in one process: asDevice swaps the signed-in account and
 * Constants.uid, and sendThenBecomeBea holds the LocalFcmServer class lock so delivery waits for
 * that swap. until and idle let asynchronous writes land before the assertions run.
 */
package com.norvano.family360.jobs

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.PowerManager
import androidx.work.WorkInfo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.AreaKSupport.push
import com.google.firebase.messaging.AreaKSupport.until
import com.google.firebase.messaging.AreaKSupport.withWorkManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.LocalFcmServer
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.*
import com.norvano.family360.apiClient.LocationService
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.*
import com.norvano.family360.database.getDatabase
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FcmLocationUpdate
import com.norvano.family360.services.FetchAddressIntentService
import com.norvano.family360.services.GpsService
import com.norvano.family360.services.acivityRecognisition.TrackModeService
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The phone's geocoder knowing one street (ShadowGeocoder answers only through an instance the test holds). */
@Implements(Geocoder::class)
class MainStreetGeocoder {
    /**
     * Answers one address whose first line is "1 Main St", whatever coordinates or max are asked
     * for, so k29 can match the exact "last seen at" text.
     */
    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int) = listOf(Address(Locale.US).apply { setAddressLine(0, "1 Main St") })
}

/** Pushes handled by FMS, the location pipeline, caches, address lookup, fan-out, movement. */
@RunWith(RobolectricTestRunner::class)
class AreaKJobsTest {
    /**
     * These custom getters run on every access instead of once at construction, so each read sees
     * the current application, preferences and location manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Utils.getPrefs()
    /**
     * Returns the raw stored object, so assertions also check its type: k11 expects 99L as a Long
     * and k21 expects 5 as an Int. It is null when the key is absent.
     */
    private fun pref(key: String) = prefs.all[key]
    private val lm get() = app.getSystemService(LocationManager::class.java)
    /**
     * Set by signIn before every test; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: String

    @Before fun signIn() { me = signUp("Ann") }

    /**
     * Null while nothing is posted under that id, which is why tests poll on it with until. Id 48
     * carries messages and alerts, 485 carries link and offer notices.
     */
    private fun notification(id: Int): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)
    /**
     * The Intent saved in the notification's PendingIntent. The !! turns a missing notification
     * into a test failure rather than a null comparison.
     */
    private fun opens(id: Int) = shadowOf(notification(id)!!.contentIntent).savedIntent
    private fun cls(i: android.content.Intent?) = i!!.component!!.className
    private fun screen(id: Int) = cls(opens(id))
    /**
     * Each call takes the next recorded startService intent off the queue, so k17 reads it twice
     * for its two pushes.
     */
    private fun started() = shadowOf(app).nextStartedService
    private fun node(path: String) = read(path) as? Map<*, *>
    /**
     * Replaces the offline circle-id set. The key ends in me, so the cache belongs to the
     * signed-in member only.
     */
    private fun circles(vararg ids: String) = prefs.edit().putStringSet("isAMemberOfCirclesListOffline$me", setOf(*ids)).apply()
    /**
     * Sets Constants.uid right after starting the sign-in; the sign-in task is not awaited here.
     */
    private fun asDevice(name: String, uid: String) {   // this process now stands for that member's phone too
        FirebaseAuth.getInstance().signInWithEmailAndPassword("${name.lowercase()}@example.com", "secret1")
        Constants.uid = uid
    }
    /** Ann's phone sends in block; the local endpoint (its url() takes this lock) waits until this process is Bea's phone. */
    private fun sendThenBecomeBea(bea: String, block: () -> Unit) = synchronized(LocalFcmServer::class.java) { block(); asDevice("Bea", bea) }

    /** Location permissions, GPS on and a last fix, as a phone that shares its location. */
    private fun device(lat: Double, lng: Double, speed: Float = 0f, mock: Boolean = false): Location {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        // The fix is timestamped now so it is fresh, has 5 m accuracy, and has its mock flag set
        // from the argument that k25 uses.
        val fix = Location(GPS_PROVIDER).apply { latitude = lat; longitude = lng; this.speed = speed; accuracy = 5f; time = System.currentTimeMillis(); isMock = mock }
        // Services that start later read this stored last fix rather than waiting for a new one.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, fix)
        return fix
    }

    /**
     * The "m" field of the member node holds latitude in these assertions; k26 publishes 51.5 and
     * reads 51.5 here. Null when the node is missing.
     */
    private fun memberLat(circle: String, uid: String) = node(References.populateMemberList(circle, uid))?.get("m")
    /**
     * Reads the MyLocation row straight through Room's open helper. It returns null when no row
     * exists, so until can poll on it.
     */
    private fun roomLatitude(uid: String): Double? = getDatabase(app).openHelper.readableDatabase
        .query("select latitude from MyLocation where uid = ?", arrayOf<Any?>(uid)).use { if (it.moveToFirst()) it.getDouble(0) else null }

    @Test fun k01_ownMessagesAreDropped() {
        // A push whose uid equals the signed-in member's is ignored, so ApiKey stays unset; the
        // same key from "u2" is stored.
        push("uid" to me, "ApiKey" to "mine")
        assertNull(pref("ApiKey"))
        push("uid" to "u2", "ApiKey" to "theirs")
        assertEquals("theirs", pref("ApiKey"))
    }

    @Test fun k02_importantNoticeSwitch() {
        val current = Utils.currentVersionCode()
        // A minimum one below the current version code writes nothing. A minimum equal to the
        // current code stores that code and sets the flag. "false" resets them to -1 and false.
        push("skipToTempScreen" to "true", "minimumBuildVersion" to "${current - 1}")
        assertFalse(prefs.contains("skinMainActivity"))
        push("skipToTempScreen" to "true", "minimumBuildVersion" to "$current")
        assertEquals(listOf(current, true), listOf(pref("latestVersionCode"), pref("skinMainActivity")))
        push("skipToTempScreen" to "false")
        assertEquals(listOf(-1, false), listOf(pref("latestVersionCode"), pref("skinMainActivity")))
    }

    /** Bea's phone sends through FCMUtils to the local endpoint, which hands it to Ann's FMS (this process). */
    @Test fun k03_unreadMessagePushTravelsThroughTheEndpoint() {
        val bea = signUp("Bea")
        FirebaseMessaging.getInstance().subscribeToTopic(me)
        Utils.updateUnreadMessageCount(bea, me, ChatMessage(messageText = "hi", sendersName = "Bea", sendToName = "Ann"))
        asDevice("Ann", me)
        until { notification(48) != null }
        assertEquals(true, pref("showUnreadNotification"))
        assertEquals("Bea", notification(48)!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ChatFullScreen::class.java.name, screen(48))
        assertEquals(bea, opens(48).getStringExtra(Constants.sendToUid))
    }

    @Test fun k04_freeOfferFlagEndsTheMessage() {
        // The free-offer key ends handling of the message: markPremium in the same push has no
        // effect, so the user stays non-premium.
        push("freeOffer" to "true", "markPremium" to "true")
        assertEquals(true, pref(Constants.freeForAllOffer))
        assertFalse(Utils.premiumUser())
    }

    @Test fun k05_dropCircleIWasRemovedFrom() {
        circle("c1", "Home", "111111", me)
        member("c1", me, "Ann", 1.0, 2.0)
        write("currentUsersCircle/$me", "c1")
        write("resetSavedCircleIds/$me", "c1")
        circles("c1", "c2")
        // Removing c1 clears the selected circle, its three database nodes and its id in the
        // offline set, and leaves "c2" in place.
        push("clearCircleId" to "true", "clearCircleIdValue" to "c1")
        assertNull(Utils.currentSelectedCircle())
        for (path in listOf("currentUsersCircle/$me", References.populateMemberList("c1", me), "resetSavedCircleIds/$me")) assertNull(read(path))
        assertEquals(setOf("c2"), Utils.getIsAMemberOfCirclesList(me))
    }

    @Test fun k06_trialGrace() {
        write("usersTrialInfo/$me", ModelTrialInfo(1L, 2L))
        // The timestamp string "1234" is stored as a Long and the remote trial record is deleted.
        push("freeFraceGiven" to "true", "timeStamp" to "1234", "userPushKey" to me)
        assertEquals(listOf(true, 1234L), listOf(pref("freeFraceGiven"), pref("freeTrialCountdownStartTime")))
        assertNull(read("usersTrialInfo/$me"))
    }

    @Test fun k07_stopMemberRefreshPushes() {
        push("disableFCMUpdate" to "true")
        assertEquals(true, pref("disableFCMUpdate"))
    }

    /** The trial record as UserValidation writes it; removed, the RTT fallback gets now + 1 day. */
    @Test fun k08_reloadTrialInfo() {
        // The callback is ignored; the record is read back only through the resetTrialInfo push.
        Presenter.taskForSETRequest(References.getUrl(References.getUsersTrialInfo(me)), ModelTrialInfo(5L, 7L)) { _, _ -> }
        push("resetTrialInfo" to "true")
        assertEquals(listOf(5L, 7L), listOf(pref("freeTrialCountdownStartTime"), pref("realtimeTrackingTrialEnd")))
        // Deleting the record makes the fallback write rTTFreeTrialEnd itself. The 23 h to 24 h
        // window allows for time passing between that write and this check.
        write("usersTrialInfo/$me", null)
        val end = read("rTTFreeTrialEnd/$me") as Long
        assertEquals(end, pref("realtimeTrackingTrialEnd"))
        assertTrue(end - System.currentTimeMillis() in TimeUnit.HOURS.toMillis(23)..TimeUnit.DAYS.toMillis(1))
    }

    @Test fun k09_markPremium() {
        push("markPremium" to "true")
        assertTrue(Utils.premiumUser())
        push("markPremium" to "false")
        assertFalse(Utils.premiumUser())
    }

    @Test fun k10_serviceKeys() {
        push("ApiKey" to "places-key", "refreshServerKey" to "server-key")
        assertEquals("places-key", Utils.getApiKey())
        assertEquals("server-key", pref("serverKey"))
    }

    @Test fun k11_realtimeTrackingTrialEnd() {
        // The string "99" is parsed and stored as a Long.
        push("resetRttTrial" to "99")
        assertEquals(99L, pref("realtimeTrackingTrialEnd"))
    }

    @Test fun k12_reloadCaches() {
        write("Geofences/c1/g1", ModelGeofence("School", "g1", 1.0, 2.0, 100f, me, "Ann"))
        write("circleInfo/c1/groupMembersUID", listOf(me, "u2"))
        write("OverspeedAlerts/$me/o1", ModelOverspeed("Bea", null, 20.0, true, "u2", me))
        // Four refresh keys in one push each reload a cache from the database: places for c1, the
        // member set for c1, the member's overspeed alerts, and a place alert.
        push("refreshPlaces" to "c1", "refreshMembersInCircle" to "c1", "refreshOverspeed" to "true", "refreshPlaceAlertJSON" to "g1")
        assertEquals(listOf("g1"), Utils.loadCachePlaces("c1").map { it.geofenceId })
        assertEquals(setOf(me, "u2"), prefs.getStringSet("membersInCircle" + "c1", null))
        assertTrue((pref(Constants.overspeedJson + me) as String).contains("\"speedInMps\":20.0"))
    }

    @Test fun k13_workInProgressNotificationFlag() {
        push("showWorkInProgressNotification" to "true")
        assertEquals(true, pref("showWorkInProgressNotification"))
    }

    @Test fun k14_trimMyHistory() {
        // Writes 51 dates, d10 to d60, and history for d10 and d11. Trimming keeps the newest 50,
        // d11 to d60, and drops d10's history as well. Every key has two digits, so string order
        // matches numeric order.
        write("${Constants.userLocationHistory}/$me", mapOf(Constants.dates to (10..60).associate { "d$it" to true },
            Constants.dateHistory to mapOf("d10" to "x", "d11" to "x")))
        push("checkAndDeleteExtraHistory" to "true")
        assertEquals((11..60).map { "d$it" }.toSet(), node("${Constants.userLocationHistory}/$me/${Constants.dates}")!!.keys)
        assertEquals(setOf("d11"), node("${Constants.userLocationHistory}/$me/${Constants.dateHistory}")!!.keys)
    }

    /** Started by the push, the service publishes fixes at the asked pace and stops itself after 5 minutes. */
    @Test fun k15_realtimeModeOnTheTrackedDevice() {
        circles("c1")
        device(1.5, 2.5)
        push("realTimeTrack" to "true", "realtimeUpdateFrequency" to "5")
        val intent = started()
        // The intent has to carry the FCM origin flag and the requested pace of 5.
        assertEquals(listOf(TrackModeService::class.java.name, true, 5), listOf(cls(intent), intent.getBooleanExtra("comingFromFCM", false), intent.getIntExtra("realtimeUpdateFrequency", 0)))
        // Robolectric only records startService, so the service is built and started by hand with
        // the captured intent.
        val service = Robolectric.buildService(TrackModeService::class.java, intent).create().startCommand(0, 1).get()
        until { memberLat("c1", me) == 1.5 }
        // Advancing the main looper 5 minutes lets the service's timed self-stop fire.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Listing TrackModeService as running is what lets the stop push find it and call
        // stopService.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, TrackModeService::class.java) }))
        push("realTimeTrack" to "false")
        assertEquals(TrackModeService::class.java.name, cls(shadowOf(app).nextStoppedService))
    }

    @Test fun k16_disableFreeUsersAfterTheAllowedDays() {
        val key = Constants.disableAllFunctionalityOfFreeUsers
        // The last update is placed 40 days in the past. With days set to 60 nothing is written.
        // Without days the flag is set. Once premium, the flag is forced to false.
        write("UsersInfo/$me/timeInfoUpdated/timeStamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40))
        push(key to "true", "days" to "60")
        assertFalse(prefs.contains(key))
        push(key to "true")
        assertEquals(true, pref(key))
        Utils.markPremium("true")
        push(key to "true")
        assertEquals(false, pref(key))
    }

    /** The on-demand update runs for the asked seconds, publishing fixes, then stops itself. */
    @Test fun k17_onDemandLocationUpdate() {
        device(3.5, 4.5)
        push("updateLocation" to "true")
        // updateLocation asks for 15 seconds and instantUpdate for 30; each started intent is
        // consumed in turn.
        assertEquals(15L, started().getLongExtra("fcmLocationUpdateDuration", 0))
        push("instantUpdate" to "true")
        val intent = started()
        assertEquals(listOf(FcmLocationUpdate::class.java.name, 30L), listOf(cls(intent), intent.getLongExtra("fcmLocationUpdateDuration", 0)))
        val service = Robolectric.buildService(FcmLocationUpdate::class.java, intent).create().startCommand(0, 1).get()
        until { node(References.usersLocationInfo(me))?.get("m") == 3.5 }
        // 30 seconds of looper time covers the requested duration, after which the service stops
        // itself.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun k18_batteryHelpScreens() {
        push("batteryOptimization" to "true")
        // Each battery key opens its own support screen, read in the order the activities were
        // started.
        assertEquals(SamsungSupport::class.java.name, cls(shadowOf(app).nextStartedActivity))
        push("batteryOptimizationX" to "true")
        assertEquals(XiaomiSupport::class.java.name, cls(shadowOf(app).nextStartedActivity))
    }

    @Test fun k19_webLinkNotification() {
        push("webLink" to "https://example.org/news", "title" to "News", "body" to "Read")
        // Opens the in-app browser with the pushed link under the "link" extra.
        assertEquals(BrowsingActivity::class.java.name, screen(485))
        assertEquals("https://example.org/news", opens(485).getStringExtra("link"))
    }

    @Test fun k20_premiumOfferNotification() {
        push("PremiumOffers" to "true", "title" to "Offer", "body" to "50% off")
        assertEquals("Offer", notification(485)!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(PremiumPurchases::class.java.name, screen(485))
    }

    /** Free users take the plain settings, premium users only the *Premium ones; the history switch is for all. */
    @Test fun k21_locationUpdateSettings() {
        // As a free user, the plain settings are stored as Ints and the Premium key is ignored.
        // After markPremium the plain key stays at 5, and only the Premium value is taken.
        push("minimumUpdateTimeInMinutes" to "5", "minimumDistanceToUpdateLocation" to "50", "drivingMinimumUpdateTimeInSeconds" to "20",
            "minimumUpdateTimeInMinutesPremium" to "1", "allFreshLocationHistoryFetchForAll" to "true")
        assertEquals(listOf(5, 50, 20), listOf("minimumUpdateTimeInMinutes", "minimumDistanceToUpdateLocation", "drivingMinimumUpdateTimeInSeconds").map { pref(it) })
        assertFalse(prefs.contains("minimumUpdateTimeInMinutesPremium"))
        assertEquals(true, pref("allFreshLocationHistoryFetchForAll"))
        Utils.markPremium("true")
        push("minimumUpdateTimeInMinutes" to "9", "minimumUpdateTimeInMinutesPremium" to "1")
        assertEquals(1, pref("minimumUpdateTimeInMinutesPremium"))
        assertEquals(5, pref("minimumUpdateTimeInMinutes"))
    }

    @Test fun k22_spaceAlertRouting() {
        // spaceType "5" opens the places list, while "3" opens the full-screen alert carrying
        // spaceType and uid.
        push("notifType" to "space", "spaceType" to "5", "title" to "Ann reached School", "body" to "10:00")
        assertEquals(PlacesList::class.java.name, screen(48))
        push("notifType" to "space", "spaceType" to "3", "title" to "Over speed alert", "body" to "90 kph", "uid" to "u2", "idNumber" to "g1")
        assertEquals(FullScreenActivity::class.java.name, screen(48))
        assertEquals(listOf("3", "u2"), listOf(opens(48).getStringExtra("spaceType"), opens(48).getStringExtra("uid")))
    }

    /** Cold process (no task). A sender's message opens the chat, others the main screen; with the chat on top, no tap target. */
    @Test fun k23_messageNotification() {
        // title is a named argument of push, separate from the data pairs.
        push("sendToUid" to "u2", "sendToName" to "Bea", title = "Bea")
        assertEquals(ChatFullScreen::class.java.name, screen(48))
        assertEquals("Bea", opens(48).getStringExtra(Constants.sendToName))
        push(title = "News")
        assertEquals(MainActivity::class.java.name, screen(48))
        // With the chat screen reported as the top task, the message notification is posted with
        // no contentIntent.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
            ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, ChatFullScreen::class.java) }))
        push("sendToUid" to "u2", "sendToName" to "Bea", title = "Bea")
        assertNull(notification(48)!!.contentIntent)
    }

    /** One upload per 2 s: own node and each cached circle's, the Room row, last address and help text. */
    @Test fun k24_uploadMyLocation() {
        circles("c1", "c2")
        val service = LocationService(app)
        val record = { lat: Double -> ModelLocation(me, 2.0, lat, "Ann", null, hashMapOf(Constants.firebase_update_timestamp to 1L), 0f, 5f, "80 %", "Google").apply { address = "Main Street" } }
        // The second call comes inside the 2 s window, so the 9.5 record is dropped and 1.5 stays
        // everywhere.
        service.updateOtherPlaces(record(1.5), me)
        service.updateOtherPlaces(record(9.5), me)
        until { roomLatitude(me) != null }
        assertEquals(1.5, roomLatitude(me)!!, 0.0)
        assertEquals(listOf(1.5, 1.5), listOf(memberLat("c1", me), memberLat("c2", me)))
        val mine = node(References.usersLocationInfo(me))!!
        assertEquals(listOf("Main Street", "Ann", 3L), listOf(mine["d"], mine["z"], mine["eC"]))   // battery optimisation on and no location permission
        assertEquals("Main Street", pref("lastAddress$me"))
        assertTrue((pref("helpMessage") as String).contains("Main Street"))
    }

    /** With every setting in order, a mocked fix is what members see (error code 6). */
    @Test fun k25_mockLocationFlag() {
        circles("c1")
        // Exempting the app from battery optimisation leaves the mock flag as the only issue, so
        // the error code published is 6.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        GpsService.FixListener(app).onLocationChanged(device(1.0, 2.0, mock = true))
        assertEquals(true, pref("locationMocked$me"))
        until { node(References.populateMemberList("c1", me))?.get("eC") == 6L }
    }

    /** A fix from the device reaches the screens' prefs, the circle's member node and the Room row. */
    @Test fun k26_deviceLocationService() {
        circle("c1", "Home", "111111", me)
        // Fills the cached circle list from the database before the service starts; idle lets that
        // finish.
        Refresher.refreshIsAMemberOfCirclesList(me)
        idle()
        device(0.0, 0.0)
        // Clearing the last fix makes the simulated fix the only location the service can publish.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, null)
        Robolectric.buildService(GpsService::class.java).create().startCommand(0, 1)
        shadowOf(lm).simulateLocation(Location(GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; accuracy = 8f; time = System.currentTimeMillis() })
        until { memberLat("c1", me) == 51.5 && roomLatitude(me) == 51.5 }
        // Latitude is stored as a string in the private preferences file that the screens read.
        assertEquals("51.5", app.getSharedPreferences(Constants.privatePrefs, 0).getString(Constants.latitude, null))
        assertEquals("Ann", node(References.populateMemberList("c1", me))!!["z"])
    }

    /** GpsService stopping schedules the unique background round; the work publishes in a cold process (no Constants.uid). */
    @Test fun k27_backgroundWork() = withWorkManager(app) { wm ->
        val state = { wm.getWorkInfosForUniqueWork("NOTIFICATION").get().single().state }
        device(6.5, 7.5)
        // Destroying GpsService without starting it is enough to enqueue the background work.
        Robolectric.buildService(GpsService::class.java).create().destroy()
        assertEquals(WorkInfo.State.ENQUEUED, state())
        // Clearing the uid stands for a cold process; the work still has to publish under me.
        Constants.uid = null
        UserValidation.scheduleWork(1, app)
        // Each poll advances the looper one second so that delayed work can run.
        until { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); state() == WorkInfo.State.SUCCEEDED }
        assertEquals(6.5, node(References.usersLocationInfo(me))!!["m"])
    }

    /** Circle list, then each circle's places and members; a cached circle is not fetched again unless forced. */
    @Test fun k28_localCaches() {
        circle("c1", "Home", "111111", me, "u2")
        write("Geofences/c1/g1", ModelGeofence("School", "g1", 1.0, 2.0, 100f, me, "Ann"))
        // The second argument false still loads the circle list and then each circle's places and
        // members on first fetch.
        Refresher.refreshIsAMemberOfCirclesList(me, false)
        idle()
        assertEquals(setOf("c1"), Utils.getIsAMemberOfCirclesList(me))
        assertEquals(setOf(me, "u2"), prefs.getStringSet("membersInCirclec1", null))
        assertEquals(1, Utils.loadCachePlaces("c1").size)
        prefs.edit().remove(Constants.placesCacheJson + "c1").apply()
        // With false, a circle already listed is not fetched again, so the removed places cache
        // stays null.
        Refresher.refreshPlacesCache("c1", false)
        idle()
        assertNull(prefs.getString(Constants.placesCacheJson + "c1", null))
    }

    /** GPS switched off: the last fix goes out as "last seen at" its address, looked up by FetchAddressIntentService. */
    @Config(shadows = [MainStreetGeocoder::class])
    @Test fun k29_addressLookup() {
        circles("c1")
        device(1.0, 2.0)
        GpsService.FixListener(app).onProviderDisabled(GPS_PROVIDER)
        val intent = started()
        assertEquals(FetchAddressIntentService::class.java.name, cls(intent))
        Robolectric.buildService(FetchAddressIntentService::class.java, intent).create().startCommand(0, 1)
        until { node(References.populateMemberList("c1", me)) != null }
        assertEquals("GPS/Locations disabled, last seen at 1 Main St", node(References.populateMemberList("c1", me))!!["d"])
    }

    /** Each member's feed gets the item; the space push reaches Bea's phone (this process) through the local endpoint. */
    @Test fun k30_shareFeedItemWithMembers() {
        val bea = signUp("Bea")
        asDevice("Ann", me)
        circle("c1", "Home", "111111", me, bea)
        FirebaseMessaging.getInstance().subscribeToTopic(bea)
        // spaceType 4 is checked on the receiving side as the string "4".
        val space = ModelSpace("Ann", null, "Driving from Home", hashMapOf<String, Any>(Constants.firebase_update_timestamp to 1L), me, null, 4)
        sendThenBecomeBea(bea) {
            Utils.sendToAll(space, "c1", push = true)
            idle()
            // Every member's circleSpaces node holds exactly one item whose data is the pushed
            // text.
            for (uid in listOf(me, bea)) assertEquals("Driving from Home", (node(References.circleSpaces(uid))!!.values.single() as Map<*, *>)["data"])
        }
        until { notification(48) != null }
        assertEquals(FullScreenActivity::class.java.name, screen(48))
        assertEquals("4", opens(48).getStringExtra("spaceType"))
    }

    /** Starting to move tells the selected circle's members; the notice reaches Bea's phone through the local endpoint. */
    @Test fun k31_movementNotices() {
        val bea = signUp("Bea")
        asDevice("Ann", me)
        circle("c1", "Home", "111111", me, bea)
        FirebaseMessaging.getInstance().subscribeToTopic(bea)
        sendThenBecomeBea(bea) {
            // A fix reporting 5 m/s counts as starting to move; the notice opens the chat with the
            // mover's uid.
            GpsService.FixListener(app).onLocationChanged(device(1.0, 2.0, speed = 5f))
            idle()
        }
        until { notification(48) != null }
        assertEquals("started moving", notification(48)!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(me, opens(48).getStringExtra(Constants.sendToUid))
    }
}
