/*
 * Turns platform location updates into published positions. The service and the other location
 * jobs each register a FixListener through requestUpdates, every update goes through publish, and
 * stopUpdates unregisters the listener. publish keeps two pieces of state: one LocationService in
 * the companion, and a moving flag in prefs so that movement notices go out only once per change.
 */
package com.norvano.family360.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.norvano.family360.apiClient.LocationService
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.MovementStartNotifListener
import com.norvano.family360.other.StopNotifListener
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import java.util.concurrent.TimeUnit

/**
 * Follows the device's position while the app's screens want it. Each fix is stored as Strings
 * under Constants.latitude/longitude in the private prefs, where the screens read it, and goes to
 * LocationService for the member records, places and speed alerts.
 */
class GpsService : Service() {
    /**
     * Kept so that a restart or onDestroy unregisters exactly the listener this service added.
     */
    private var listener: FixListener? = null

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The interval and distance come from the update settings pushed by FCM, the premium set for
     * premium users; without them a fix every 10 s.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Dropping the earlier registration first keeps one listener per service, even across
        // repeated starts with new settings.
        stopUpdates(this, listener)
        val premium = if (Utils.premiumUser()) "Premium" else ""
        val minutes = Utils.getPrefs().getInt("minimumUpdateTimeInMinutes$premium", 0)
        val metres = Utils.getPrefs().getInt("minimumDistanceToUpdateLocation$premium", 0)
        val fixes = FixListener(this)
        listener = fixes
        // For example, 5 minutes gives 300000 ms, and 0 or a missing pref falls back to 10000 ms.
        // 0 metres asks for updates regardless of distance moved.
        if (!requestUpdates(this, fixes, if (minutes > 0) TimeUnit.MINUTES.toMillis(minutes.toLong()) else 10_000L, metres.toFloat()))
            stopSelf()
        return START_STICKY
    }

    /** Leaving the screens that want fixes hands over to one background round (BackgroundWork, 30 s). */
    override fun onDestroy() {
        stopUpdates(this, listener)
        UserValidation.scheduleWork(30, this)
        super.onDestroy()
    }

    /**
     * Hands every fix to publish. When GPS is switched off, the last fix is published once more,
     * its address "GPS/Locations disabled, last seen at ..." (FetchAddressIntentService), which is how members see it.
     */
    class FixListener(private val context: Context) : LocationListener {
        override fun onLocationChanged(location: Location) = publish(context, location)

        override fun onProviderDisabled(provider: String) {
            // Only GPS switching off triggers the last-seen publish; the network provider going
            // off does nothing.
            if (provider != LocationManager.GPS_PROVIDER) return
            try {
                // If location permission was revoked, lastFix throws and nothing is published.
                lastFix(context)?.let { publish(context, it, lastSeen = true) }
            } catch (e: SecurityException) {
            }
        }

        override fun onProviderEnabled(provider: String) {}

        @Deprecated("Only called below API 29")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    companion object {
        private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        private var locationService: LocationService? = null

        private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        private fun lastFix(context: Context): Location? {
            val manager = manager(context)
            // Picks the newest of the GPS and network last-known positions by timestamp, so a
            // network fix 5 s old wins over a GPS fix 2 minutes old. The result is null when
            // neither provider has one.
            return manager.allProviders.filter { it in providers }.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }

        /**
         * Asks every provider that is on for fixes on the main looper, and publishes the newest
         * last-known fix at once. False when no provider is on or location permission is missing.
         */
        fun requestUpdates(context: Context, listener: LocationListener, intervalMs: Long, metres: Float): Boolean {
            val manager = manager(context)
            // Only providers that are switched on get registered. With none on, the listener still
            // receives the last fix, but false is returned.
            val enabled = providers.filter { manager.isProviderEnabled(it) }
            return try {
                enabled.forEach { manager.requestLocationUpdates(it, intervalMs, metres, listener, Looper.getMainLooper()) }
                // The cached position is delivered directly on the calling thread, so a new
                // listener publishes at once instead of waiting a full interval.
                lastFix(context)?.let { listener.onLocationChanged(it) }
                enabled.isNotEmpty()
            } catch (e: SecurityException) {
                false
            }
        }

        fun stopUpdates(context: Context, listener: LocationListener?) {
            // A null listener, for example when updates never started, does nothing.
            listener?.let { manager(context).removeUpdates(it) }
        }

        /**
         * Stores the fix for the screens, then, for a signed-in user, builds the member record
         * (name, photo, time, speed, accuracy, battery as "45 %", maker, address) and hands it to
         * LocationService. The address is looked up (for a last-seen fix by FetchAddressIntentService).
         * A change between moving (over 1 m/s) and still tells the selected circle's members.
         */
        fun publish(context: Context, location: Location, lastSeen: Boolean = false) {
            // Written before the sign-in check, along with the mock, speed and place checks below,
            // so screens get the position even with nobody signed in.
            context.getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE).edit()
                .putString(Constants.latitude, location.latitude.toString())
                .putString(Constants.longitude, location.longitude.toString())
                .putFloat(Constants.accuracy, location.accuracy)
                .putFloat(Constants.speed, location.speed)
                .apply()
            // The cached LocationService is reused only while it holds this application context;
            // otherwise a new one replaces it.
            val service = locationService?.takeIf { it.context == context.applicationContext } ?: LocationService(context.applicationContext).also { locationService = it }
            service.checkMockLocation(location)
            service.checkOverSpeed(location)
            service.geoFencingSetup(location)
            // Everything after this needs the signed-in user's uid.
            val user = FirebaseAuth.getInstance().currentUser ?: return
            // Speed is in metres per second, so the threshold is about 3.6 km/h. A fix without
            // speed reports 0 and counts as still.
            val moving = location.speed > 1
            // Comparing against the stored flag sends a notice only on a change; three moving
            // fixes in a row notify once.
            if (moving != Utils.getBoolFromPrefs("moving")) {
                Utils.putValue("moving", moving)
                Utils.currentSelectedCircle()?.let { References.getUrl(References.circleInfo(it) + "/groupMembersUID")
                    .addListenerForSingleValueEvent(if (moving) MovementStartNotifListener() else StopNotifListener()) }
            }
            // Registering a null receiver just reads the last sticky battery intent. For example,
            // level 90 of scale 200 gives 45, sent as "45 %". A missing level or scale leaves
            // battery null.
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                if (level >= 0 && scale > 0) level * 100 / scale else null
            }
            val record = ModelLocation(user.uid, location.longitude, location.latitude, user.displayName,
                user.photoUrl?.toString(), hashMapOf(Constants.firebase_update_timestamp to System.currentTimeMillis()),
                location.speed, location.accuracy, battery?.let { "$it %" }, Build.MANUFACTURER)
            // The service gets the record as JSON, and its reply is parsed back into a
            // ModelLocation and passed on with the UID it returns.
            if (lastSeen) context.startService(Intent(context, FetchAddressIntentService::class.java)
                .putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", Gson().toJson(record)).putExtra("UID", user.uid)
                .putExtra("ONLY_LAST_LOCATION", true).putExtra("CURRENT_LOCATION_RECEIVER", object : ResultReceiver(Handler(Looper.getMainLooper())) {
                    override fun onReceiveResult(resultCode: Int, data: Bundle) = service.updateOtherPlaces(
                        Gson().fromJson(data.getString("MODEL_LOCATION"), ModelLocation::class.java), data.getString("UID"))
                }))
            else Utils.getAddress(location, context) {
                // updateOtherPlaces runs only once the lookup calls back, with the address already
                // filled in.
                record.address = it
                service.updateOtherPlaces(record, user.uid)
            }
        }
    }
}
