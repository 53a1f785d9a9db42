/*
 * Collects app-wide helpers around one preferences file, the Firebase signed-in user, and the
 * Presenter request helpers. Many preference keys have the signed-in uid appended, so each account
 * reads its own values, and every read calls getPrefs again through the application context. Feed
 * and push fan-out starts from a circle's member list fetched by Presenter, then writes per member
 * and sends FCM messages. Trip helpers turn a list of ModelHistory points into a distance, a time
 * range, a map URL and speeds. Map icons are made by inflating a layout off screen and painting it
 * onto a bitmap.
 */
package com.norvano.family360.other

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LiveData
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.ApplicationClass
import com.norvano.family360.BuildConfig
import com.norvano.family360.R
import com.norvano.family360.activities.CircleMap
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ChatMessage
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.database.MyLocation
import com.norvano.family360.database.asDatabaseModel
import com.norvano.family360.database.getDatabase
import com.norvano.family360.services.SendFCM.FCMUtils
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Shared helpers: preferences (the privatePrefs file), the signed-in user, the selected circle and
 * local caches, text formats for speed, distance and time (metric unless the unit is "imperial"),
 * map icons, and fan-out of feed items and pushes to circle members.
 */
object Utils {

    // ---- preferences and the signed-in user ----

    @get:JvmName("prefsProperty")
    val prefs: SharedPreferences get() = getPrefs()

    /**
     * Looked up on every call; the framework returns the same instance for the same name, so
     * repeated calls are cheap.
     */
    @JvmStatic fun getPrefs(): SharedPreferences = getContext().getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)

    @JvmStatic fun getContext(): Context = ApplicationClass.getAppContext()

    /** The signed-in uid, or null. */
    @get:JvmName("uidOrNull")
    val uid: String? get() = FirebaseAuth.getInstance().uid

    /** The signed-in uid, or "Unknown" when signed out. */
    @JvmStatic fun getUid(): String = uid ?: "Unknown"

    /**
     * Null when signed out or when the account has no display name.
     */
    @JvmStatic fun getCurrentUsersName(): String? = FirebaseAuth.getInstance().currentUser?.displayName

    /**
     * The default applies only when the key is absent; a key that holds another type throws
     * ClassCastException.
     */
    @JvmStatic fun getBoolFromPrefs(key: String, default: Boolean = false): Boolean = getPrefs().getBoolean(key, default)
    @JvmStatic fun getValue(key: String): Boolean = getBoolFromPrefs(key)
    @JvmStatic fun putValue(key: String, value: Boolean) = getPrefs().edit().putBoolean(key, value).apply()
    /**
     * Goes through putStringValue, so this key then holds text, and reading it as a boolean would
     * throw.
     */
    @JvmStatic fun putValue(key: String, value: String) = putStringValue(key, value)
    @JvmStatic fun getLongValue(key: String, default: Long = 0L): Long = getPrefs().getLong(key, default)
    @JvmStatic fun putLongValue(key: String, value: Long) = getPrefs().edit().putLong(key, value).apply()
    @JvmStatic fun getIntValue(key: String, default: Int): Int = getPrefs().getInt(key, default)
    @JvmStatic fun putIntValue(key: String, value: Int) = getPrefs().edit().putInt(key, value).apply()
    /**
     * Stores an Int, the same as putIntValue.
     */
    @JvmStatic fun putPrefs(key: String, value: Int) = putIntValue(key, value)
    @JvmStatic fun getStringValue(key: String, default: String?): String? = getPrefs().getString(key, default)
    /** " " means nothing stored. */
    @JvmStatic fun getStringFromPrefs(key: String): String? = getStringValue(key, " ")

    /** A null value removes the key, whatever type it held. */
    @JvmStatic fun putStringValue(key: String, value: String?) {
        if (value == null) getPrefs().edit().remove(key).apply() else getPrefs().edit().putString(key, value).apply()
    }

    @JvmStatic fun newUser(value: Boolean) = putValue("newUser", value)
    @JvmStatic fun setWalkThroughCompleted(value: Boolean) = putValue("walkThroughCompleted", value)
    @JvmStatic fun showingFreeTrialScreen(): Boolean = getBoolFromPrefs("showFreeTrialStartScreen")

    /** Premium only as the app recorded it: the subscription flag (subscriptions node) or an FCM markPremium. */
    @JvmStatic fun premiumUser(): Boolean =
        getPrefs().getBoolean(Constants.subscribed + uid, false) || getBoolFromPrefs("markPremium$uid")

    /** FCM markPremium: "true" marks the signed-in user premium, any other value unmarks. */
    @JvmStatic fun markPremium(value: String?) = putValue("markPremium$uid", value == "true")

    @JvmStatic fun currentVersionCode(): Int = BuildConfig.VERSION_CODE
    @JvmStatic fun currentVersion(): String = BuildConfig.VERSION_NAME
    /** The Places key the server sends (FCM ApiKey). */
    @JvmStatic fun getApiKey(): String = getStringValue("ApiKey", null) ?: "ApiKey"
    /**
     * Lowercased with the root locale, so the result does not depend on the device language
     * (Turkish dotted and dotless i, for example).
     */
    @JvmStatic fun getDeviceManufacturer(): String? = Build.MANUFACTURER?.lowercase(Locale.ROOT)
    /**
     * True only while the device is in Doze idle mode.
     */
    @JvmStatic fun isOnStandby(): Boolean = (getContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isDeviceIdleMode

    /** Display names in the order of the language dialogs (Settings, IntroActivity). */
    @get:JvmName("languagesListProperty")
    val languagesList: List<String> = listOf("English", "langue française", "Deutsche", "bahasa Indonesia", "हिन्दी",
        "lingua italiana", "日本人", "한국어", "idioma portugues", "русский", "Español", "ไทย", "Türk Dili", "Tiếng Việt")
    @JvmStatic fun getLanguagesList(): List<String> = languagesList

    /**
     * The default "metric" covers a missing key, and putStringValue removes rather than stores
     * null, so the !! does not fail on a value this object wrote.
     */
    @JvmStatic fun getUnit(): String = getStringValue("unit", "metric")!!
    @JvmStatic fun setUnit(unit: String) = putStringValue("unit", unit)
    /** Minutes between location updates (UpdateFrequency). */
    @JvmStatic fun getUpdateDuration(): Int = getIntValue("updateDuration", 2)
    @JvmStatic fun setUpdateDuration(minutes: Int) = putIntValue("updateDuration", minutes)
    /**
     * Stores the value together with the current time in milliseconds under a second key.
     */
    @JvmStatic fun lastUpdateDurationSet(value: Int) {
        putIntValue("lastUpdateDurationSet", value)
        putLongValue("lastUpdateDurationSetTime", System.currentTimeMillis())
    }

    // ---- circles and local caches ----

    @JvmStatic fun currentSelectedCircle(): String? = getPrefs().getString("selectedCircle$uid", null)

    /**
     * The id and the cached name are written in one edit so they stay in step, and both keys carry
     * the uid, so each account keeps its own selection.
     */
    @JvmStatic fun saveSelectedCircleToPrefs(name: String?, circleId: String) {
        getPrefs().edit().putString("selectedCircle$uid", circleId).putString("selectedCircleCachedName$uid", name).apply()
    }

    /** A copy of the cached circle ids (Refresher), so callers may change it. */
    @JvmStatic fun getIsAMemberOfCirclesList(uid: String): MutableSet<String?>? =
        getPrefs().getStringSet("isAMemberOfCirclesListOffline$uid", null)?.toMutableSet()

    /**
     * The default argument reads the selected circle on each call; when no cache exists for the
     * circle, an empty list is returned.
     */
    @JvmStatic fun loadCachePlaces(circleId: String? = currentSelectedCircle()): ArrayList<ModelGeofence> {
        val json = getPrefs().getString(Constants.placesCacheJson + circleId, null) ?: return ArrayList()
        // The TypeToken keeps the element type; with a bare ArrayList class, Gson would produce
        // maps instead of ModelGeofence objects.
        return Gson().fromJson(json, object : TypeToken<ArrayList<ModelGeofence>>() {}.type)
    }

    @JvmStatic fun loadHiddenPlaces(): ArrayList<String> {
        val json = getStringValue("hiddenPlaces", null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    /**
     * The hidden list is stored as a JSON array of strings and rewritten whole on every save.
     */
    @JvmStatic fun saveHiddenList(hidden: ArrayList<String>) = putStringValue("hiddenPlaces", Gson().toJson(hidden))

    /**
     * Zero-padded to six digits, so 4217 becomes "004217"; codes are random and are not checked
     * for uniqueness here.
     */
    @JvmStatic fun generateCodeForCircle(): String = String.format("%06d", SecureRandom().nextInt(1000000))
    /**
     * push().key generates a time-ordered unique key on the device without a network call.
     */
    @JvmStatic fun getUniqueId(): String = References.baseRef().push().key!!

    // ---- speed, distance and time texts ----

    private fun imperial() = getUnit() == "imperial"

    /** m/s in the user's unit: kph, or mph when imperial. */
    @JvmStatic fun getSpeedWithoutUnit(metresPerSecond: Double): Int =
        (metresPerSecond * if (imperial()) 2.236936292 else 3.6).roundToInt()
    /**
     * For example, 10 m/s gives "36 kph", or "22 mph" when imperial; the unit preference is read
     * again on every call.
     */
    @JvmStatic fun getSpeed(metresPerSecond: Double): String = "${getSpeedWithoutUnit(metresPerSecond)} " + if (imperial()) "mph" else "kph"
    @JvmStatic fun getSpeed(metresPerSecond: Float): String = getSpeed(metresPerSecond.toDouble())

    /** Short distances: metres, or feet when imperial. */
    @JvmStatic fun getDistance(metres: Float): String =
        if (imperial()) "${(metres * 3.28084).roundToInt()} ft" else "${metres.roundToInt()} m"
    /** Long distances: km, or miles when imperial, one decimal. */
    @JvmStatic fun getLargeDistance(metres: Float): String =
        if (imperial()) String.format("%.1f mi", metres / 1609.344) else String.format("%.1f km", metres / 1000)

    /** Great-circle distance in km. */
    @JvmStatic fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
        FloatArray(1).also { Location.distanceBetween(lat1, lon1, lat2, lon2, it) }[0] / 1000.0

    /**
     * A null LatLng gives latitude and longitude 0.
     */
    @JvmStatic fun convertLocationFromLatlng(latLng: LatLng?): Location = Location("").apply {
        latitude = latLng?.latitude ?: 0.0
        longitude = latLng?.longitude ?: 0.0
    }

    /** "today at h:mm", "yesterday at h:mm", or the full date. */
    @JvmStatic fun setTime(time: Long): String {
        // "h:mm aa" gives a 12-hour clock, for example 3:05 PM.
        val clock = DateFormat.format("h:mm aa", time).toString()
        return when {
            // Today is checked first, then yesterday; any other day, tomorrow included, takes the
            // full-date form.
            daysAgo(time, 0) -> getContext().getString(R.string.today_at_, clock)
            daysAgo(time, 1) -> getContext().getString(R.string.yesterday_at_, clock)
            else -> getContext().getString(R.string.date) + " " + DateFormat.format("dd/MM/yyyy h:mm aa", time)
        }
    }
    @JvmStatic fun getSmsTodayYestFromMilli(time: Long): String = setTime(time)

    /** Whether time falls on the calendar day that was `days` days ago. */
    private fun daysAgo(time: Long, days: Int): Boolean {
        // Calendar year and day of year are compared, so 23:59 yesterday and 00:01 today count as
        // different days despite being two minutes apart, and the year check keeps the same day
        // number in another year apart.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -days) }
        val then = Calendar.getInstance().apply { timeInMillis = time }
        return day[Calendar.YEAR] == then[Calendar.YEAR] && day[Calendar.DAY_OF_YEAR] == then[Calendar.DAY_OF_YEAR]
    }

    /** Day label: Today, Yesterday, n days ago, or the date. */
    @JvmStatic fun getDayFromTimeStamp(time: Long?): String? =
        time?.let { DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString() }
    /**
     * "hh" pads the hour, giving 03:05 PM, unlike the "h:mm" used elsewhere.
     */
    @JvmStatic fun getTwoDigitTime(): String = DateFormat.format("hh:mm aa", System.currentTimeMillis()).toString()
    /**
     * A null map or a missing "timeStamp" entry gives null.
     */
    @JvmStatic fun getTimeStampFromHash(map: HashMap<String, Long>?): Long? = map?.get("timeStamp")

    /** A stay: "h:mm AM - h:mm PM". */
    @JvmStatic fun getTimeRange(stay: ModelTimeLine): String? {
        // A stay with no start time gives null.
        val from = stay.timeStamp?.get("timeStamp") ?: return null
        return DateFormat.format("h:mm aa", from).toString() + " - " + DateFormat.format("h:mm aa", stay.tillTimeStamp)
    }

    /** About 20 markers along a history, evenly spread. */
    @JvmStatic fun isPointChosen(index: Int, size: Int): Boolean = size <= 20 || index % (size / 20) == 0

    // ---- trips (history points) ----

    private fun points(walk: ArrayList<ModelHistory>) = walk.mapNotNull { h ->
        val lat = h.latitude?.toDoubleOrNull() ?: return@mapNotNull null
        // Records whose latitude or longitude is missing or unparseable are dropped, so distances
        // run straight between the points that remain.
        convertLocationFromLatlng(LatLng(lat, h.longitude?.toDoubleOrNull() ?: return@mapNotNull null))
    }

    @JvmStatic fun calculateDistance(walk: ArrayList<ModelHistory>): String {
        // Sum of the straight legs between consecutive points; a walk of one point or none gives
        // 0.
        val metres = points(walk).zipWithNext { a, b -> a.distanceTo(b) }.sum()
        // Above 1000 m the large form is used: 2500 m gives "2.5 km", while 800 m gives "800 m".
        return if (metres > 1000) getLargeDistance(metres) else getDistance(metres)
    }

    /** A trip: "h:mm AM - h:mm PM (n min)", as TripDetailsActivity splits it. */
    @JvmStatic fun calculateTime(walk: ArrayList<ModelHistory>): String {
        val from = getTimeStampFromHash(walk.first().timeStamp) ?: 0L
        val to = getTimeStampFromHash(walk.last().timeStamp) ?: 0L
        // A missing timestamp counts as 0; two points 95 minutes apart end with "(1 hr 35 min)".
        val minutes = (to - from) / 60000
        return DateFormat.format("h:mm aa", from).toString() + " - " + DateFormat.format("h:mm aa", to) + " (" +
            (if (minutes >= 60) "${minutes / 60} hr ${minutes % 60} min" else "$minutes min") + ")"
    }

    /** Static-map URL whose "path" holds the style, then every point as "lat,lng" (TimeLineAdapter reads it back). */
    @JvmStatic fun generateMapUrl(walk: ArrayList<ModelHistory>): String =
        "https://maps.googleapis.com/maps/api/staticmap?size=600x300&path=color:0x8058fcff|weight:5|" +
            points(walk).joinToString("|") { "${it.latitude},${it.longitude}" } + "&key=" + getApiKey()

    /**
     * The highest speed among the points, or 0 for an empty walk.
     */
    @JvmStatic fun getMaxSpeed(walk: ArrayList<ModelHistory>): Double = walk.maxOfOrNull { it.speed } ?: 0.0
    @JvmStatic fun getAverageSpeed(walk: ArrayList<ModelHistory>): Double = walk.map { it.speed }.average()

    // ---- own location ----

    /** The record written to users_location_info and each circle's member list, under the models' short keys. */
    @JvmStatic fun shortenLocationJson(l: ModelLocation): Any = hashMapOf<String, Any?>(
        "u" to l.uid, "l" to l.longitude, "m" to l.latitude, "i" to l.userImageUrl, "z" to l.userName, "t" to l.updateTimeStamp,
        "v" to l.speed, "a" to l.accuracy, "b" to l.battery, "n" to l.manufacturer, "d" to l.address, "ls" to l.sharingLocation,
        "ml" to l.mockedLocation, "eC" to l.errorCode, "eM" to l.errorMessage
    ).filterValues { it != null }

    @JvmStatic fun updateMyDBLocation(context: Context, location: ModelLocation) {
        // Runs on a new background thread, so the call returns before the row is written.
        thread { getDatabase(context).locationDao.insert(location.asDatabaseModel()) }
    }

    /**
     * The LiveData follows the signed-in user's stored row; when signed out, it looks up
     * "Unknown".
     */
    @JvmStatic fun getDBLocation(context: Context): LiveData<MyLocation> = getDatabase(context).locationDao.getDBLocation(getUid())

    @JvmStatic fun getAddress(location: Location, context: Context, callback: (String?) -> Unit) {
        // Returns at once; the address arrives later through callback, from AddressLookupRunnable.
        Thread(AddressLookupRunnable(context, location, callback)).start()
    }

    /** The SOS text sent by sendHelpMessageToAll, kept current from each own location. */
    @JvmStatic fun generateHelpMessage(location: ModelLocation) = putStringValue("helpMessage",
        "I need help! I am near ${location.address ?: "this place"}: ${Constants.geoOpen}${location.latitude},${location.longitude}")

    /** Manufacturer of a member's device from their last location record (cached, refreshed on each call). */
    @JvmStatic fun getUidManufacturer(uid: String): String? {
        // The cached value is returned at once while the fetch runs, so the first call for a
        // member gives null and later calls give the last value fetched.
        Presenter.taskForGETRequest(References.getUrl(References.usersLocationInfo(uid) + "/n"), String::class.java) { m, _ ->
            if (m != null) putStringValue("manufacturer$uid", m)
        }
        return getStringValue("manufacturer$uid", null)
    }

    // ---- sharing with circle members ----

    /**
     * Writes space into each circle member's feed (circleSpaces/<member>/<key>) and, with push, sends
     * them an FCM space alert. A geofence alert goes only to members who asked for this user's
     * Arrival (ENTER) or Departure (EXIT) at that place (GeofenceAlerts/<place>/<member>/<alert>/<me>).
     */
    @JvmStatic fun sendToAll(space: ModelSpace, circleKey: String?, push: Boolean = false, status: String? = null, geofenceId: String? = null) {
        // Without a circle, nothing is written or sent.
        circleKey ?: return
        // One key is shared by all members, so the item has the same id in every member's feed.
        val key = References.baseRef().push().key!!
        // Any status other than "ENTER", null included, is treated as Departure.
        val alert = if (status == "ENTER") "Arrival" else "Departure"
        Presenter.taskForGETListRequest(References.getUrl(References.circleInfo(circleKey) + "/groupMembersUID"), String::class.java) { members, _ ->
            for (member in members) {
                // The feed write goes to SendNotificationToUidCallback with value and center; the
                // push needs both push = true and a non-null value.
                val send = { value: String?, center: String? ->
                    SendNotificationToUidCallback(space, member, key).invoke(value, center)
                    if (push && value != null) FCMUtils().makeMessage(member, JSONObject().put("notifType", "space")
                        .put("spaceType", space.spaceType.toString()).put("title", space.userName).put("body", space.data)
                        .put("img", space.userImageUrl).put("timestamp", System.currentTimeMillis().toString())
                        .put("idNumber", geofenceId).put("uid", getUid()))
                }
                // Without a geofence, the member id itself is passed as value, which is never
                // null, so every member gets the push; with a geofence, the alert setting is
                // fetched and handed straight to send.
                if (geofenceId == null) send(member, null)
                else Presenter.taskForGETRequest(References.getUrl(References.getGeofenceAlertsStatus(geofenceId, member, alert, getUid())),
                    String::class.java, send)
            }
        }
    }

    /** The SOS text: the latest generateHelpMessage, or a plain call for help before the first location. */
    @JvmStatic fun helpMessage() = getStringValue("helpMessage", null) ?: "I need help!"

    /** SOS: the help message as a feed item and push to every circle this user is in. */
    @JvmStatic fun sendHelpMessageToAll() {
        // When signed out, nothing is sent.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val text = helpMessage()
        // Uses the offline circle list; if it was never cached, no circle gets the message.
        getIsAMemberOfCirclesList(user.uid)?.filterNotNull()?.forEach { circle ->
            val space = ModelSpace(user.displayName, user.photoUrl?.toString(), text,
                hashMapOf<String, Any>(Constants.firebase_update_timestamp to System.currentTimeMillis()), user.uid, null, 3)
            // The item is first written under a new key in the circle's own feed, and sendToAll
            // then copies it into each member's feed with a push.
            References.getUrl(References.circleSpaces(circle)).push().setValue(space)
            sendToAll(space, circle, push = true)
        }
    }

    /**
     * The payload carries the sender's uid and name along with the body.
     */
    private fun notifyMember(to: String, body: String) = FCMUtils().makeMessage(to, JSONObject().put("title", getCurrentUsersName())
        .put("body", body).put("sendToUid", getUid()).put("sendToName", getCurrentUsersName()).put("uid", getUid()), true)

    /** Tells a member who follows this user's movement that it started or stopped. */
    @JvmStatic fun sendStartNotif(uid: String) = notifyMember(uid, "started moving")
    /**
     * Like sendStartNotif, this sends one push to the single uid given.
     */
    @JvmStatic fun sendStopNotifToAll(uid: String) = notifyMember(uid, "stopped moving")

    /** Asks every device in the circle for a fresh location (FMS instantUpdate). */
    @JvmStatic fun getInstantLocationUpdate(circleId: String) =
        FCMUtils().makeMessage(circleId, JSONObject().put("instantUpdate", "true").put("uid", getUid()))

    /** Marks this user as watching uid live (realTimeListenersI/<uid>/<me>) and switches on the device's realtime mode. */
    @JvmStatic fun setRealtimeListener(uid: String?) {
        uid ?: return
        // The value is the current time, so the watched member's node records when watching began.
        Presenter.taskForSETRequest(References.getUrl("realTimeListenersI/$uid/${getUid()}"), System.currentTimeMillis(), SetRealtimeListenerCallback)
        // The push carries this user's realtime frequency setting as text, 10 when it is unset.
        FCMUtils().makeMessage(uid, JSONObject().put("realTimeTrack", "true")
            .put("realtimeUpdateFrequency", getIntValue("realtimeUpdateFrequency", 10).toString()).put("uid", getUid()))
    }

    @JvmStatic fun removeRealtimeListener(uid: String?) {
        uid ?: return
        // Setting null clears this user's watcher entry before the push turns realtime mode off.
        Presenter.taskForSETRequest(References.getUrl("realTimeListenersI/$uid/${getUid()}"), null, RemoveRealtimeListenerCallback)
        FCMUtils().makeMessage(uid, JSONObject().put("realTimeTrack", "false").put("uid", getUid()))
    }

    /** unreadMessages/<to>/<from> (a group message: <to>/<group>) counts messages not yet read, and the receiver gets a message notification. */
    @JvmStatic fun updateUnreadMessageCount(from: String?, to: String?, message: ChatMessage) {
        if (from == null || to == null) return
        // A group message counts under the group's id, so each receiver has one unread counter per
        // group.
        val ref = References.getUrl(References.unreadMessages(to) + "/" + (if (message.isAGroup) message.toUid else from))
        // A missing count starts from 0, so the first message stores 1.
        Presenter.taskForGETRequest(ref, Long::class.java) { count, _ -> Presenter.taskForSETRequest(ref, (count ?: 0L) + 1) { _, _ -> } }
        // The push is sent straight away, without waiting for the count write.
        FCMUtils().makeMessage(to, JSONObject().put("showUnreadNotification", "true").put("title", message.sendersName)
            .put("body", message.messageText).put("sendToUid", from).put("sendToName", message.sendersName).put("uid", from)
            .put("isAGroup", if (message.isAGroup) "yes" else "no").put("groupUid", message.toUid).put("groupName", message.sendToName))
    }

    @JvmStatic fun clearUnreadMessages(peer: String, me: String) =
        Presenter.taskForSETRequest(References.getUrl(References.unreadMessages(me) + "/" + peer), null) { _, _ -> }

    // ---- history trimming ----

    /** Keeps at most 50 dates of history (the most LocationHistoryOnMap ever lists). */
    @JvmStatic fun checkAndDeleteExtraHistory(uid: String) {
        val ref = References.getUrl(References.locationHistory(uid) + "/" + Constants.dates)
        ref.keepSynced(true)
        // The dummy child is written first, and only when that write succeeds does the check run,
        // with a limit of 50 and a fresh counter in an IntRef.
        ref.child("dummy").setValue("Family360").addOnSuccessListener(CheckAndDeleteExtraHistoryOnSuccess(ref, 50, Ref.IntRef(), uid))
    }

    /** Deletes the oldest count dates with their history. */
    @JvmStatic fun deleteHistoryOfFirst(count: Int, uid: String) =
        References.getUrl(References.locationHistory(uid) + "/" + Constants.dates).limitToFirst(count)
            .addListenerForSingleValueEvent(DeleteHistoryOfFirstListener(count, uid))

    // ---- map icons ----

    /** A marker bitmap from a layout (label put in its first TextView) or from a drawable. */
    @JvmStatic fun getIcon(context: Context?, resId: Int, label: String? = null): Bitmap {
        // A null context falls back to the application context.
        val ctx = context ?: getContext()
        // Any resource that is not a layout is drawn as a drawable at least 48 px on each side; a
        // drawable with no intrinsic size reports -1, which becomes 48.
        if (ctx.resources.getResourceTypeName(resId) != "layout")
            return ContextCompat.getDrawable(ctx, resId)!!.let { it.toBitmap(it.intrinsicWidth.coerceAtLeast(48), it.intrinsicHeight.coerceAtLeast(48)) }
        val view = LayoutInflater.from(ctx).inflate(resId, null)
        // Only the first TextView found, searching depth-first, gets the label.
        if (label != null) firstTextView(view)?.text = label
        // Measured with no constraints, so the bitmap takes the layout's natural size; layout must
        // run before draw or the views have no bounds.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // At least 1 px each way, because createBitmap throws on a zero size.
        return Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }
    }

    private fun firstTextView(view: View): TextView? = view as? TextView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstTextView(g.getChildAt(it)) } }

    /** The member's photo marker with their first name (none in mini mode); callback gets it again once the photo loads. */
    @JvmStatic fun getTrackIcon(location: ModelLocation, activity: Activity, mini: Boolean, callback: (Bitmap) -> Unit): Bitmap? {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_marker_layout, null)
        val picture = view.findViewById<ImageView>(R.id.markerImage)
        val name = view.findViewById<TextView>(R.id.markerName)
        // Keeps the first word, cut to 7 characters, so "Bartholomew Grant" shows as "Barthol".
        name.text = location.userName?.substringBefore(' ')?.take(7)
        name.visibility = if (mini) View.GONE else View.VISIBLE
        val bitmap = Ref.ObjectRef<Bitmap?>()
        val viewRef = Ref.ObjectRef<View>().apply { element = view }
        Glide.with(activity).load(location.userImageUrl).into(TrackIconTarget(picture, bitmap, activity, viewRef, callback, picture))
        // If the Glide target has not filled bitmap by the time into returns, the marker is drawn
        // from the inflated view without the photo.
        return bitmap.element ?: CircleMap.createDrawableFromView(activity, view)
    }

    // ---- settings and system screens ----

    @JvmStatic fun checkConnectivity(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Asks to exempt the app from battery optimisation. */
    @JvmStatic fun requestIgnoreBatteryOptimization(activity: Activity) {
        // Below API 23 this request does not exist, and nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // The package URI names this app as the one to exempt.
            activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName)))
    }

    /** Opens the system list of battery-optimisation exemptions. */
    @JvmStatic fun moveToBo(activity: Activity) {
        // Does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    @JvmStatic fun showDialog(context: Context, message: String) {
        // With a null listener, OK just closes the dialog.
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * The body carries the signed-in uid, or "Unknown" when signed out.
     */
    @JvmStatic fun sendSupportEmail(context: Context, subject: String) = sendEmail(context, "", subject, "uid: " + getUid())

    /** Opens a mail app (through a chooser) on a message to address. */
    @JvmStatic fun sendEmail(context: Context, address: String?, subject: String, text: String) {
        // ACTION_SENDTO with a mailto URI keeps the choice to mail apps.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.orEmpty())).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the chooser.
        context.startActivity(Intent.createChooser(mail, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
