/*
 * Keeps a foreground notification in step with one circle member's location record in Firebase
 * Realtime Database. onStartCommand takes the member uid from the intent and posts a placeholder
 * notification. updateNotifUid then listens on that member's node and, on each non-null snapshot,
 * rebuilds the notification under the same id, 577. Its body is built from the device's saved
 * coordinates, cached geofence places and the member's speed. A five-minute timer stops the
 * service, and onDestroy detaches the database listener.
 */
package com.norvano.family360.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.activities.TrackActivity
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.necessarySettings.ButtonReceiver
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class RealTimeTrackingService : Service() {
    /**
     * Paired with listener: both are set together in updateNotifUid, and the listener is removed
     * only while both are non-null, so the removal always targets the node it was added to.
     */
    private var reference: DatabaseReference? = null
    private var listener: ValueEventListener? = null
    /**
     * Taken from the "uid" extra and also passed to ButtonReceiver in the stop intent.
     */
    var uid: String? = null
    private var dim = false
    override fun onBind(intent: Intent?): IBinder? {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Labels a millisecond timestamp as today, yesterday or a full date, using a 12-hour clock
     * with AM/PM. Example: a timestamp on 4 March, checked on 5 March of the same year, gives the
     * yesterday text. A timestamp on 31 January, checked on 1 February, fails the month test and
     * falls through to the full dd/MM/yyyy form.
     */
    private fun getSmsTodayYestFromMilli(msgTimeMillis: Long): String {
        val smsTime = Calendar.getInstance()
        smsTime.timeInMillis = msgTimeMillis
        val now = Calendar.getInstance()
        val timeFormat = "h:mm aa"
        // DATE is the day of the month, so month and year must also match for the same-day case.
        return if (now[DATE] == smsTime[DATE] && now[MONTH] == smsTime[MONTH] && now[YEAR] == smsTime[YEAR]) {
            ApplicationClass.getAppContext().getString(R.string.today_at_, DateFormat.format(timeFormat, smsTime).toString())
        } else if (((now[DATE] - smsTime[DATE]) == 1) && (now[MONTH] == smsTime[MONTH]) && (now[YEAR] == smsTime[YEAR])) {
            ApplicationClass.getAppContext().getString(R.string.yesterday_at_, DateFormat.format(timeFormat, smsTime).toString())
        } else {
            "${getString(R.string.date)} ${DateFormat.format("dd/MM/yyyy $timeFormat", smsTime)}"
        }
    }

    /**
     * Without this removal, snapshots could keep arriving after the service is gone and call
     * startForeground on it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (reference != null && listener != null) {
            reference!!.removeEventListener(listener!!)
        }
    }

    /**
     * Only an intent carrying a uid (re)builds the foreground notification and listener; a null
     * intent, as on a sticky restart, skips that and only schedules the timer.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getStringExtra("uid") != null) {
            uid = intent?.getStringExtra("uid")
            dim = intent?.getBooleanExtra("dim", false) == true
            // CHANNEL_ID lives in the companion object, so this value is what showNotification
            // uses for both the channel it creates and the builders.
            CHANNEL_ID = "577"
            // memberLocation is null here, so the loading / no-connection placeholder is shown
            // until the first snapshot arrives.
            startForeground(577, showNotification(null))
            updateNotifUid(uid)
        }
        setupAutoFinish()
        return START_STICKY
    }

    private fun setupAutoFinish() {
        // 5 * 60 * 1000 = 300000 ms. Each call starts its own timer, and none is kept or
        // cancelled, so the first to finish calls stopSelf.
        object : CountDownTimer(5 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                stopSelf()
            }
        }.start()
    }

    /**
     * A null location gives the placeholder with a "stop" action. Otherwise the title is the
     * member's name (or "you" for the signed-in user) plus the last-update time, and the body
     * comes from setUpPlaceMappedAddress.
     */
    private fun showNotification(memberLocation: ModelLocation?): Notification {
        var notification: Notification
        // Broadcast by the notification's action button; it carries the notification id and the
        // tracked uid.
        val stopIntent = Intent(this, ButtonReceiver::class.java)
        stopIntent.putExtra("notificationId", 577)
        stopIntent.putExtra("uid", uid)
        val intent = Intent(this, TrackActivity::class.java)
        // Null for the placeholder notification, because no member record has been read yet.
        intent.putExtra("userPushKey", memberLocation?.uid)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
        // Adds TrackActivity's declared parent activities under it, so Back from the notification
        // leads into the app rather than out of it.
        stackBuilder.addNextIntentWithParentStack(intent)
        val resultPendingIntent: PendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val clickedPendingIntent =
            PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
        // Make sure to create a notification channel for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = Constants.VERBOSE_NOTIFICATION_CHANNEL_NAME
            // Low importance keeps repeated updates silent; recreating an existing channel only
            // refreshes its name and description.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel =
                NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.description = "System notification when app is running in background"
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.createNotificationChannel(mChannel)
        }
        if (memberLocation != null) {
            // The member is shown as "you" when their uid equals the signed-in Firebase uid.
            val title = if (memberLocation.uid != null && FirebaseAuth.getInstance().uid != null && memberLocation.uid == FirebaseAuth.getInstance().uid) {
                // The record must hold a timestamp under Constants.firebase_update_timestamp; if
                // updateTimeStamp or that entry is missing, the !! throws NullPointerException.
                getString(R.string.you) + "  " + "(" + getString(R.string.last_update_) + " " + getSmsTodayYestFromMilli(memberLocation.updateTimeStamp!![Constants.firebase_update_timestamp]!!) + ")"
            } else {
                memberLocation.userName + " (" + getString(R.string.last_update_) + " " + getSmsTodayYestFromMilli(memberLocation.updateTimeStamp!![Constants.firebase_update_timestamp]!!) + ")"
            }
            val mappedAddress = setUpPlaceMappedAddress(memberLocation)
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title).setOnlyAlertOnce(true)
                .setSound(null)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(
                        mappedAddress
                    )
                )
                .setContentIntent(resultPendingIntent)
                .addAction(
                    R.drawable.ic_black_cross,
                    getString(R.string.dismiss),
                    clickedPendingIntent
                ).setContentText(mappedAddress).build()
        } else {
            val mappedAddress = getString(R.string.loading)
            val title = getString(R.string.no_connection)
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title).setOnlyAlertOnce(true)
                .setSound(null)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(
                        mappedAddress
                    )
                )
                .setContentIntent(resultPendingIntent)
                .addAction(
                    R.drawable.ic_black_cross,
                    getString(R.string.stop),
                    clickedPendingIntent
                ).setContentText(mappedAddress).build()
        }
        return notification
    }

    /**
     * Reads the geofence list cached as JSON under a key built from placesCacheJson plus the
     * selected circle id. If nothing is cached, the list is empty.
     */
    private fun loadCachePlaces(): ArrayList<ModelGeofence> {
        var places = ArrayList<ModelGeofence>()
        val gson = Gson()
        val placesJson = Utils.getPrefs().getString(Constants.placesCacheJson + Utils.currentSelectedCircle(), null)
        if (placesJson != null) {
            val type: Type = object : TypeToken<List<ModelGeofence?>?>() {}.type
            places = gson.fromJson(placesJson, type)
        }
        return places
    }

   /**
    * Builds a two-line body: first the distance from this device's saved position, then a place or
    * address line, which is prefixed with speed when the member is moving.
    */
   private fun setUpPlaceMappedAddress(selectedModelLocation: ModelLocation): String {
        val places = loadCachePlaces()
        val mappedAddress: String
        val modifiedDate = ""
        val pLat = selectedModelLocation.latitude
        val pLong = selectedModelLocation.longitude
        val pLoc = Utils.convertLocationFromLatlng(LatLng(pLat, pLong))
        val sharedPreferences = getSharedPreferences(Constants.privatePrefs, MODE_PRIVATE)
        val longitude = sharedPreferences.getString(Constants.longitude, "27")!!.toDouble()
        val latitude = sharedPreferences.getString(Constants.latitude, "80")!!.toDouble()
        val ownLocation = Utils.convertLocationFromLatlng(LatLng(latitude, longitude))
        // Location.distanceTo returns metres as a Float, which Utils.getLargeDistance turns into
        // the text for away_from_you.
        val distance = ownLocation.distanceTo(pLoc)
        val computeLargeDistance = Utils.getLargeDistance(distance)
        mappedAddress = getString(R.string.away_from_you, computeLargeDistance)
        // A record without an address gets no place text (the place loop below also skips it).
        var mappedPlaceName: String? = modifiedDate + "" + if (selectedModelLocation.address == null) "" else if (selectedModelLocation.address!!.contains("GPS/Locations disabled") || selectedModelLocation.address!!.contains(
                "GPS disabled"
            )
            || selectedModelLocation.address!!.contains(getString(R.string.gps))) {
            getString(R.string.gps_locations_disabled_)
        } else {
            getString(R.string.near_addr, selectedModelLocation.address)
        }
        // Each cached place whose radius contains the member overwrites mappedPlaceName, so the
        // last match in list order wins. Example: 50 m from place A (radius 100) and 80 m from a
        // later place B (radius 100) gives B.
        for (place in places) {
            // The empty provider string is fine here; these Location objects only serve as inputs
            // to distanceTo.
            val placeLocation = Location("")
            placeLocation.latitude = place.latitude
            placeLocation.longitude = place.longitude
            val memberLocation = Location("")
            memberLocation.latitude = selectedModelLocation.latitude
            memberLocation.longitude = selectedModelLocation.longitude
            val distanceMap = memberLocation.distanceTo(placeLocation)
            if (selectedModelLocation.address != null) {
                if ((distanceMap <= place.radius)) {
                    // Inside a matching place, a GPS-disabled address still wins over the place
                    // name, using a fixed English text instead of the string resource.
                    mappedPlaceName = if (selectedModelLocation.address!!.contains("GPS/Locations disabled") || selectedModelLocation.address!!.contains(
                            getString(R.string.gps)
                        )
                    ) {
                        "(GPS/Locations disabled)"
                    } else {
                        place.placeName
                    }
                }
            }
        }
        // At speed 0.8 the place text is kept as is; at 5 it is wrapped in the moving text with
        // Utils.getSpeed's value. The earlier place text is embedded rather than dropped.
        if (selectedModelLocation.speed>1) {
            mappedPlaceName = modifiedDate + "" + getString(
                R.string.moving_with_speed_at_add,
                Utils.getSpeed(selectedModelLocation.speed),
                mappedPlaceName
            )
        }
        // BigTextStyle shows both lines when expanded; the same text is the collapsed content
        // text.
        return "$mappedAddress\n$mappedPlaceName"
    }

    private fun updateNotifUid(uid: String?) {
        if (FirebaseAuth.getInstance() == null) {
            return
        }
        // Without a selected circle no listener is attached, so the placeholder remains until the
        // timer stops the service.
        if (Utils.currentSelectedCircle() == null) {
            return
        }
        if (uid == null) {
            return
        }
        val database =
            FirebaseDatabase.getInstance().reference.child(Constants.populateMemberListNavigation)
        // Kept in a field so onDestroy can remove the listener from the same reference; a listener
        // from an earlier start is removed before the fields are replaced.
        if (reference != null && listener != null) reference!!.removeEventListener(listener!!)
        // Listens on populateMemberListNavigation / <circle id> / <uid>.
        reference = database.child(Utils.currentSelectedCircle()!!).child(uid)
        listener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    // The snapshot value arrives as maps and lists; serialising it and parsing it
                    // again lets Gson fill ModelLocation's fields by name.
                    val json = Gson().toJson(dataSnapshot.value)
                    val memberLocation = Gson().fromJson(json, ModelLocation::class.java)
                    if (memberLocation != null) {
                        // Reusing id 577 replaces the existing notification, and setOnlyAlertOnce
                        // keeps the updates from alerting again.
                        startForeground(577, showNotification(memberLocation))
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
        // Firebase delivers the node's current value once right away, then again on each change,
        // until removeEventListener.
        reference!!.addValueEventListener(listener!!)
    }

    companion object {
        private val TAG = RealTimeTrackingService::class.java.simpleName
        /**
         * Starts as "67" and is switched to "577" by onStartCommand when a uid arrives. Because it
         * is shared through the companion object, the value persists across service instances.
         */
        private var CHANNEL_ID = "67"
    }
}
