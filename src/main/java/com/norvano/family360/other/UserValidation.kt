/*
 * Gathers app-wide helpers on one object: relative time text, checks of battery optimisation,
 * location permission and GPS, map drawing and map-type preferences, alert dialogs and
 * notifications, and the free-trial lifecycle. The device checks feed two paths: service launches
 * in checkImportantSettings and the single error code from getErrorMessageAndCode. Most state
 * lives in preferences reached through Utils, so methods share it through stored keys.
 * setTrialScreen writes the countdown that trialEnded reads and removeTrialSetting clears, and
 * setupMap and showMapTypeSelectorDialog both read and write the stored map type. Background work
 * goes through WorkManager or started services, and server data through Firebase and Presenter.
 */
package com.norvano.family360.other

import android.Manifest
import android.app.ActivityOptions
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.activities.TrackActivity
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelTrialInfo
import com.norvano.family360.necessarySettings.DBOService
import com.norvano.family360.necessarySettings.RLPService
import com.norvano.family360.services.BackgroundWork
import com.norvano.family360.services.FcmLocationUpdate
import com.norvano.family360.services.NotifyWorker
import com.norvano.family360.services.RealTimeTrackingService
import com.norvano.family360.services.SendFCM.FCMUtils

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * A stateless singleton whose only fields are the private time constants below, so callers reach
 * every helper as UserValidation.member without an instance.
 */
object UserValidation {
    /**
     * Millisecond units built from one another as Int; DAY_MILLIS comes to 86,400,000, well inside
     * Int range, and getTimeAgo divides a Long difference by them, so its counts stay Long.
     */
    private const val SECOND_MILLIS = 1000
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private const val DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * Turns an epoch-millisecond time into relative English text by subtracting it from the
     * current clock and testing thresholds in ascending order. Every branch assigns a string, so
     * the result is never null despite the nullable type. Examples: 45,000 ms gives "45 seconds
     * ago", 130,000 ms gives "2 minutes ago", 70 minutes gives "an hour ago", 3 hours gives "3
     * hours ago", 30 hours gives "yesterday" and 80 hours gives "3 days ago".
     */
    fun getTimeAgo(time: Long): String? {
        var ago: String? = null
        val now = System.currentTimeMillis()

        val diff = now - time
        // MINUTE_MILLIS / 20 is 3,000 ms. A time in the future gives a negative difference, so it
        // also lands here as "a moment ago".
        if (diff < MINUTE_MILLIS / 20) {
            ago = "a moment ago"
        } else if (diff in (MINUTE_MILLIS / 20) until MINUTE_MILLIS) {
            // The range 3,000 until 60,000 excludes 60,000, so the count shown runs from 3 to 59
            // seconds after integer truncation.
            ago = "${diff / SECOND_MILLIS} seconds ago"
        } else if (diff < 2 * MINUTE_MILLIS) {
            ago = "a minute ago"
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Reached for 2 to 49 minutes; 50 to 89 minutes falls to the next branch and reads "an
            // hour ago".
            ago = "${diff / MINUTE_MILLIS} minutes ago"
        } else if (diff < 90 * MINUTE_MILLIS) {
            ago = "an hour ago"
        } else if (diff < 24 * HOUR_MILLIS) {
            // Covers 90 minutes up to just under 24 hours, so after truncation the count runs from
            // 1 to 23.
            ago = "${diff / HOUR_MILLIS} hours ago"
        } else if (diff < 48 * HOUR_MILLIS) {
            ago = "yesterday"
        } else {
            // From 48 hours on the count is whole days truncated, so 71 hours still reads "2 days
            // ago".
            ago = "${diff / DAY_MILLIS} days ago"
        }

        return ago
    }

    /**
     * Reports whether the app is exempt from battery optimisation. Below API 23 there is no such
     * setting, so it answers true. Unlike isIgnoringBatteryOptimizations, it does not consult the
     * userStoppedRepetitiveNotifs preference.
     */
    fun batteryOptimisationDisabled(context: Context): Boolean {
        val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName: String = context.applicationContext.packageName
        var isIgnoringBatteryOptimizations = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName)
        }
        return isIgnoringBatteryOptimizations
    }

    /**
     * Same exemption check, but on API 23 and above a stored userStoppedRepetitiveNotifs flag also
     * counts as satisfied. checkImportantSettings and getErrorMessageAndCode both use this
     * version, so setting that flag keeps DBOService from starting and suppresses error codes 1
     * and 3.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName: String = context.applicationContext.packageName
        var isIgnoringBatteryOptimizations = false
        val userStoppedRepetitiveNotifs = Utils.getBoolFromPrefs("userStoppedRepetitiveNotifs")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName) || userStoppedRepetitiveNotifs
        } else {
            isIgnoringBatteryOptimizations = true
        }
        return isIgnoringBatteryOptimizations
    }

    /**
     * True only when fine location is granted and, on API 29 and above, background location as
     * well. Below API 29 background access has no separate permission, so it is taken as granted.
     * Coarse location alone never satisfies this check.
     */
    private fun areLocationPermissionSatisfied(context: Context): Boolean {
        val backgroundLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else PackageManager.PERMISSION_GRANTED

        val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

        return backgroundLocation == PermissionChecker.PERMISSION_GRANTED && fineLocation == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off counts as
     * disabled and leads to error code 7.
     */
    private fun locationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun checkPhysicalActivityPermission() {}

    /**
     * Starts one helper service for each unmet requirement, so both may start in a single call. On
     * API 26 and above it uses startForegroundService, and a service started that way must call
     * startForeground within the system's time limit.
     */
    fun checkImportantSettings(context: Context) {
        if (!isIgnoringBatteryOptimizations(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, DBOService::class.java))
            } else context.startService(Intent(context, DBOService::class.java))
        }

        if (!areLocationPermissionSatisfied(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, RLPService::class.java))
            } else context.startService(Intent(context, RLPService::class.java))
        }
    }

    fun cancelNotification(context: Context, notificationId: Int) {
        // Id 578 stops DBOService; every other id stops RLPService, so any new notification id
        // passed here also stops RLPService.
        if (notificationId == 578) {
            context.stopService(Intent(context, DBOService::class.java))
        } else context.stopService(Intent(context, RLPService::class.java))
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    /**
     * Draws each cached place on the map as a text marker plus a translucent green circle covering
     * its radius. Places in the hidden list are skipped only while hidePlaces is true. The place
     * whose id equals excludePlace gets neither a marker nor a circle. A null map makes every add
     * a no-op, so the loop still runs but draws nothing.
     */
    fun addLabelsAndPlaces(mMap: GoogleMap?, context: Context, intensify: Boolean = false,
                           excludePlace: String? = null, hidePlaces: Boolean = true){
        val allGeofences = Utils.loadCachePlaces()
        val hiddenIds = Utils.loadHiddenPlaces()
        if (allGeofences.size > 0){
            for (place in allGeofences) {
                if (hiddenIds.contains(place.geofenceId) && hidePlaces) continue
                val latLng = LatLng(place.latitude, place.longitude)
                // The icon bitmap is rendered from the custom_place_marker layout with the place
                // name for every place, including the excluded one, whose marker is then never
                // added.
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            Utils.getIcon(
                                context, R.layout.custom_place_marker,
                                place.placeName
                            )
                        )
                    )
                val marker: Marker?
                if (place.geofenceId != excludePlace)
                    marker = mMap?.addMarker(markerOptions)
                else marker = null
                // The tag is the geofence id with "(place)" appended, for example "abc(place)",
                // which keeps place marker tags distinct from a bare id.
                marker?.tag = place.geofenceId + "(place)"
                marker?.title = place.placeName
                marker?.isFlat = true
                // Alpha 34 of 255 gives a faint fill and stroke. When intensify is set, the
                // options are rebuilt with the same circle at alpha 50. The radius is in metres,
                // as CircleOptions expects.
                var circleOptions = CircleOptions()
                    .center(latLng)
                    .radius(place.radius.toDouble())
                    .strokeWidth(1f)
                    .fillColor(Color.argb(34, 50, 205, 50))
                    .strokeColor(Color.argb(34, 50, 205, 50))
                if (intensify)
                    circleOptions = CircleOptions()
                        .center(latLng)
                        .radius(place.radius.toDouble())
                        .strokeWidth(1f)
                        .fillColor(Color.argb(50, 50, 205, 50))
                        .strokeColor(Color.argb(50, 50, 205, 50))
                if (place.geofenceId != excludePlace)
                    mMap?.addCircle(circleOptions)
            }
        }
    }

    /**
     * Starts FcmLocationUpdate at once rather than deferring it. The duration travels as the
     * fcmLocationUpdateDuration extra and is 15 when omitted. The same foreground-start rule as in
     * checkImportantSettings applies on API 26 and above.
     */
    fun scheduleNotificationJob(context: Context, duration: Long = 15) {
        Log.e("FCM", "Scheduling notification job!")
        val serviceIntent = Intent(context, FcmLocationUpdate::class.java).putExtra("fcmLocationUpdateDuration", duration)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
    }

    /**
     * Queues one BackgroundWork run under the unique name NOTIFICATION with REPLACE, so a new call
     * cancels any still-pending run and the latest duration wins. The duration arrives in seconds
     * and is passed on in milliseconds: 30 becomes 30,000 under BackgroundWorkDuration.
     */
    fun scheduleWork(duration: Long, context: Context) {
        val dataToPass = Data.Builder().run {
            putLong("BackgroundWorkDuration", TimeUnit.SECONDS.toMillis(duration))
        }.build()

        // The one-second initial delay means the work starts no sooner than a second after it is
        // enqueued.
        val workRequest = OneTimeWorkRequest.Builder(BackgroundWork::class.java)
            .setInitialDelay(1, TimeUnit.SECONDS)
            .setInputData(dataToPass).build()

        WorkManager.getInstance(context)
            .beginUniqueWork("NOTIFICATION", ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    /**
     * Decides whether a friend's warning icon is shown and, if so, which dialog a tap opens. Any
     * of three conditions shows it: location off, no update for 3 minutes, or battery below 20
     * percent. When several hold, location off wins over offline, which wins over low battery.
     * Each dialog offers SMS (neutral), WhatsApp (positive) or dismiss; the first two open
     * SelectContact with the location and a whatsapp flag.
     */
    fun setupSMS(
        location: ModelLocation, exclaimLabel: ImageView,
        context: FragmentActivity?
    ) {
        // Takes the text before the first space and parses it as a float, so "15 %" gives 15.0 and
        // the low-battery message reads "(15.0%). ". A null battery leaves batInt null, and the
        // method then changes nothing, not even the icon's visibility.
        val batInt = location.battery?.substringBefore(" ")?.toFloat()
        // The timestamp entry is cast to Long, so the map must hold this key with a Long value.
        val updationTime = location.updateTimeStamp?.get(Constants.firebase_update_timestamp) as Long
        // Location counts as disabled when the address contains either the fixed English marker or
        // the localised gps_locations_disabled_ text.
        val locationDisabledAndroid = location.address?.contains("GPS/Locations disabled")!!
        val locationDisabled =
            locationDisabledAndroid || location.address?.contains(context?.getString(R.string.gps_locations_disabled_)!!)!!

        var offline = false
        // 3 * 60 * 1000 is 180,000 ms, so an update exactly 3 minutes old already counts as
        // offline.
        if (System.currentTimeMillis() - updationTime >= 3 * 60 * 1000) {
            offline = true
        }

        if (batInt != null) {
            if (locationDisabled || offline || batInt < 20) {
                exclaimLabel.visibility = View.VISIBLE
                exclaimLabel.setOnClickListener {
                    val builder: MaterialAlertDialogBuilder
                    // The options pin the SelectContact launch to the default display. They are
                    // built once per tap and shared by every button of the dialog that tap opens.
                    var options = ActivityOptions.makeBasic()
                    options = options.setLaunchDisplayId(Display.DEFAULT_DISPLAY)

                    // This if / else if / else spans the three dialog builders below; exactly one
                    // branch runs and assigns builder, so it is always set before show.
                    if (locationDisabled) builder = MaterialAlertDialogBuilder(context!!)
                        .setTitle(context.getString(R.string.update_issue))
                        .setMessage(context.getString(R.string.this_person))
                        .setNeutralButton(context.getString(R.string.send_sms)) { dialogInterface, _ ->
                            try {
                                val alertsIntent =
                                    Intent(context, SelectContact::class.java)
                                // On API 24 and above the contact picker is launched adjacent,
                                // which in split-screen places it beside the current window.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    alertsIntent.flags =
                                        Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                }
                                // The whole location model goes along as an extra, so
                                // ModelLocation must stay Parcelable or Serializable for putExtra
                                // to accept it. The whatsapp extra selects the channel: false here
                                // for SMS.
                                alertsIntent.putExtra("userInformation", location)
                                alertsIntent.putExtra("whatsapp", false)
                                context.startActivity(alertsIntent, options.toBundle())
                            } catch (e: IllegalStateException) {
                            }
                            // An IllegalStateException from the launch is swallowed, so the dialog
                            // is still dismissed.
                            dialogInterface.dismiss()
                        }
                        .setPositiveButton(context.getString(R.string.send_whatsapp_message)) { dialogInterface, _ ->
                            try {
                                val alertsIntent =
                                    Intent(context, SelectContact::class.java)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    alertsIntent.flags =
                                        Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                }
                                // Identical to the SMS button except that whatsapp is true.
                                alertsIntent.putExtra("userInformation", location)
                                alertsIntent.putExtra("whatsapp", true)
                                context.startActivity(alertsIntent, options.toBundle())
                            } catch (e: IllegalStateException) {
                            }
                            dialogInterface.dismiss()
                        }
                        .setNegativeButton(context.getString(R.string.dismiss)) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        } else if (offline) builder = MaterialAlertDialogBuilder(
                        context!!
                    )
                        .setTitle(context.getString(R.string.update_issue))
                        .setMessage(context.getString(R.string.this_phone_offline))
                        .setNeutralButton(context.getString(R.string.send_sms)) { dialogInterface, _ ->
                            try {
                                // The offline dialog repeats the same two launches; only its
                                // message text differs from the location-off dialog.
                                val alertsIntent =
                                    Intent(context, SelectContact::class.java)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    alertsIntent.flags =
                                        Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                }
                                alertsIntent.putExtra("userInformation", location)
                                alertsIntent.putExtra("whatsapp", false)
                                context.startActivity(alertsIntent, options.toBundle())
                            } catch (e: IllegalStateException) {
                            }
                            dialogInterface.dismiss()
                        }
                        .setPositiveButton(context.getString(R.string.send_whatsapp_message)) { dialogInterface, _ ->
                            try {
                                val alertsIntent =
                                    Intent(context, SelectContact::class.java)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    alertsIntent.flags =
                                        Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                }
                                alertsIntent.putExtra("userInformation", location)
                                alertsIntent.putExtra("whatsapp", true)
                                context.startActivity(alertsIntent, options.toBundle())
                            } catch (e: IllegalStateException) {
                            }
                            dialogInterface.dismiss()
                        }
                        .setNegativeButton(context.getString(R.string.dismiss)) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        } else
                        builder = MaterialAlertDialogBuilder(context!!)
                            .setTitle(context.getString(R.string.update_issue))
                            .setMessage(
                                context.getString(R.string.this_phone_battery) +
                                        "(${batInt}%). " + context.getString(R.string.uncheck_device)
                            )
                            .setNeutralButton(context.getString(R.string.send_sms)) { dialogInterface, _ ->
                                try {
                                    // The low-battery dialog's buttons match the other two
                                    // dialogs; only its message differs, embedding the parsed
                                    // percentage.
                                    val alertsIntent =
                                        Intent(context, SelectContact::class.java)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        alertsIntent.flags =
                                            Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                    }
                                    alertsIntent.putExtra("userInformation", location)
                                    alertsIntent.putExtra("whatsapp", false)
                                    context.startActivity(alertsIntent, options.toBundle())
                                } catch (e: IllegalStateException) {
                                }
                                dialogInterface.dismiss()
                            }
                            .setPositiveButton(context.getString(R.string.send_whatsapp_message)) { dialogInterface, _ ->
                                try {
                                    val alertsIntent =
                                        Intent(context, SelectContact::class.java)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        alertsIntent.flags =
                                            Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                                    }
                                    alertsIntent.putExtra("userInformation", location)
                                    alertsIntent.putExtra("whatsapp", true)
                                    context.startActivity(alertsIntent, options.toBundle())
                                } catch (e: IllegalStateException) {
                                }
                                dialogInterface.dismiss()
                            }
                            .setNegativeButton(context.getString(R.string.dismiss)) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                            }
                    // The dialog is shown first. When location is off, RLPService is then
                    // restarted with restartFromAlert, and Utils.showDialog raises a second dialog
                    // about notifications.
                    builder.show()
                    if (locationDisabled) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // ContextCompat.startForegroundService already picks the right call
                            // for the API level; the surrounding check only decides between it and
                            // the plain startService below.
                            ContextCompat.startForegroundService(context, Intent(context,
                                RLPService::class.java).putExtra("restartFromAlert",
                                true))
                        } else context.startService(
                            Intent(context,
                                RLPService::class.java).putExtra("restartFromAlert",
                                true))
                        Utils.showDialog(context, context.getString(R.string.notifications_disabled))
                    }
                }
            } else {
                // Hidden when battery is 20 or more, location is on and the update is under 3
                // minutes old. Any earlier click listener stays attached but cannot be reached
                // while the icon is gone.
                exclaimLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Posts one high-priority notification with the fixed id 48, so each call replaces the
     * previous one instead of stacking. Tapping it opens className, or MainActivity when that is
     * null. Any non-null extra, true or false alike, adds changeTrialScreenData=true.
     */
    fun <T> showNotification(
        context: Context,
        title: String?, body: String?, className: Class<T>? = null, extra: Boolean? = null
    ) {
        var builder: NotificationCompat.Builder? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Channel id "45" must match the id given to the builders below. Creating an existing
            // channel again is allowed but does not change its sound or importance, so edits to
            // these values take effect only on a fresh install or after the channel is deleted.
            val mChannel = NotificationChannel("45", name, importance)
            mChannel.description = description
            val sound: Uri =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.ringtone)
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            mChannel.setSound(sound, audioAttributes)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)

            // Both branches build the same notification. Before API 26 the channel id is ignored,
            // and the builder's priority and sound take effect instead.
            builder = NotificationCompat.Builder(context,"45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setVibrate(LongArray(0))
        } else {
            builder = NotificationCompat.Builder(context,"45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setVibrate(LongArray(0))
        }

        // On API 26 and above the channel's sound governs, so this default notification sound
        // applies only on older versions.
        val alarmSound =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        builder.setSound(alarmSound)

        // Set the intent that will fire when the user taps the notification.
        builder.setAutoCancel(true)
        var targetIntent = Intent(context, MainActivity::class.java)
        if (className != null) targetIntent = Intent(context, className)
        if (extra != null) {
            targetIntent.putExtra("changeTrialScreenData", true)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means calls for the same target reuse one
        // PendingIntent and overwrite its extras. FLAG_IMMUTABLE is required for PendingIntents on
        // API 31 and above.
        val contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(contentIntent)

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(48, builder.build())
    }

    /**
     * Shows a dialog built from a custom title-and-message layout. The callback gets true from the
     * positive button and false from Dismiss, which exists only when withNegative is true. Closing
     * by back press or an outside tap calls nothing, since no cancel listener is set. positiveText
     * falls back to the okay string.
     */
    fun showAlert(
        context: Context,
        title: String, message: String, positiveText: String? = null,
        withNegative: Boolean = false, function: ((Boolean) -> Unit)? = null
    ) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val customView = inflater.inflate(R.layout.alert_custom_dialog, null)

        val header: TextView = customView.findViewById(R.id.head)
        header.setText(title)
        val textMessage: TextView = customView.findViewById(R.id.text)
        textMessage.setText(message)

        val okay = context.getString(R.string.okay)
        val positiveToShow = if (positiveText == null) okay else positiveText

        val newDisablingAlertDialog = if (withNegative)
            MaterialAlertDialogBuilder(context)
                .setView(customView)
                .setPositiveButton(positiveToShow) { _, _ ->
                    function?.invoke(true)
                }
                .setNegativeButton(context.getString(R.string.dismiss)) { _, _ ->
                    function?.invoke(false)
                }
        else MaterialAlertDialogBuilder(context)
            .setView(customView)
            .setPositiveButton(positiveToShow) { _, _ ->
                function?.invoke(true)
            }
        newDisablingAlertDialog.show()
    }

    /**
     * Rate limiter over a stored timestamp: it returns true and records the current time only when
     * at least gap ms have passed since the last success. With gap 60,000 and a last success at
     * 100,000, a call at 150,000 returns false and leaves the record alone; a call at 170,000
     * returns true and stores 170,000. Failed calls never move the window.
     */
    fun putThrottle(key: String, gap: Long): Boolean {
        var success = false
        val throttle = Utils.getLongValue(key)
        if (System.currentTimeMillis() - throttle >= gap) {
            success = true
            Utils.putLongValue(key, System.currentTimeMillis())
        }
        return success
    }

    /**
     * Maps a friend's errorCode to a title and message, shows the warning icon and, on tap, opens
     * a dialog with the same SMS, WhatsApp and dismiss choices as setupSMS. Codes 1 to 7 use
     * localised strings and 10 to 14 use fixed English text. Any other code, 0 included, leaves
     * both texts empty yet still shows the icon.
     */
    fun setupErrorFixes(
        location: ModelLocation, activity: FragmentActivity,
        exclaim: ImageView
    ) {
        var iconClickTitle = ""
        var iconClickMessage = ""
        // Codes 1, 2, 3, 5, 6 and 7 are the ones getErrorMessageAndCode produces on this device
        // side.
        when (location.errorCode) {
            1 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_i)
                iconClickMessage =
                    activity.getString(R.string.error_msg_i_)
            }
            2 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_ii)
                iconClickMessage =
                    activity.getString(R.string.error_msg_ii_)
            }
            3 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_iii)
                iconClickMessage =
                    activity.getString(R.string.error_msg_iii_)
            }
            4 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_iv)
                iconClickMessage =
                    activity.getString(R.string.error_msg_iv_)
            }
            5 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_v)
                iconClickMessage =
                    activity.getString(R.string.error_msg_v_)
            }
            6 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_vi)
                iconClickMessage =
                    activity.getString(R.string.error_msg_vi_)
            }
            7 -> {
                iconClickTitle =
                    activity.getString(R.string.error_msg_vii)
                iconClickMessage =
                    activity.getString(R.string.error_msg_vii_)
            }
            10 -> {
                iconClickTitle =
                    "Location services have been disabled on their phone. Please ask them to enable it for Family360 to work correctly"
                iconClickMessage = "Please enable location services from your device's Settings > Privacy > Location Services > Toggle ON"
            }
            11 -> {
                iconClickTitle = "Incorrect location settings for Family360. Location permission must be set to \"Always\"" +
                        " for the app to work correctly."
                iconClickMessage = "Please set the location permission to allow always for Family360 to update your location."
            }
            12 -> {
                iconClickTitle =
                    "Low power mode has been enabled on their phone. Location will not update correctly in low power mode"
                iconClickMessage = "Please disable the low power mode on your phone for Family360 to work correctly. " +
                    "Settings > Battery > Low Power Mode"
            }
            13 -> {
                iconClickTitle =
                    "Notifications are turned off. Notifications needs to be enabled" +
                        " for Family360 to fetch location in background"
                iconClickMessage = "Please enable notification for Family360, notification permissions" +
                        " are needed to get location in background. Settings > Family360 > Notifications and allow notifications."
            }
            14 -> {
                iconClickTitle = "Background refresh needs to be turned ON for app to send place alerts to family."
                iconClickMessage = "Please enable background refresh for Family360 to send place alerts when app is in background." +
                        " Settings > General > Background App Refresh > Turn ON for Family360"
            }
        }
        exclaim.visibility = View.VISIBLE
        // The title and message are captured when the listener is set, so a later change to
        // location.errorCode needs another call to take effect.
        exclaim.setOnClickListener {
            MaterialAlertDialogBuilder(
                    activity
                )
                .setTitle(iconClickTitle)
                .setMessage(iconClickMessage)
                .setNeutralButton(activity.getString(R.string.send_sms)) { dialogInterface, _ ->
                    try {
                        // The options are built inside each button, so each launch targets the
                        // default display on its own.
                        var options = ActivityOptions.makeBasic()
                        options = options.setLaunchDisplayId(Display.DEFAULT_DISPLAY)
                        val alertsIntent =
                            Intent(activity, SelectContact::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            alertsIntent.flags =
                                Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                        }
                        alertsIntent.putExtra("userInformation", location)
                        alertsIntent.putExtra("whatsapp", false)
                        activity.startActivity(alertsIntent, options.toBundle())
                    } catch (e: IllegalStateException) {
                    }
                    dialogInterface.dismiss()
                }
                .setPositiveButton(activity.getString(R.string.send_whatsapp_message)
                ) { dialogInterface, _ ->
                    try {
                        var options = ActivityOptions.makeBasic()
                        options = options.setLaunchDisplayId(Display.DEFAULT_DISPLAY)
                        val alertsIntent =
                            Intent(activity, SelectContact::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            alertsIntent.flags =
                                Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                        }
                        alertsIntent.putExtra("userInformation", location)
                        alertsIntent.putExtra("whatsapp", true)
                        activity.startActivity(alertsIntent, options.toBundle())
                    } catch (e: IllegalStateException) {
                    }
                    dialogInterface.dismiss()
                }
                .setNegativeButton(activity.getString(R.string.dismiss)
                ) { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
        }
    }

    /**
     * Opens a support email with the text "Requesting free access". Then, if someone is signed in,
     * it writes "0" at the requestFreeAccessAfterThrottling child of the database root. That path
     * contains no uid, so every caller writes the same node.
     */
    fun sendRequestEmail(context: Context) {
        Utils.sendSupportEmail(context, "Requesting free access")
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference.child(Constants.requestFreeAccessAfterThrottling)
        val auth = FirebaseAuth.getInstance()
        if (auth.uid != null) {
            databaseReference.setValue("0")
        }
    }

    /**
     * Opens the url in a Custom Tab with the default share item. Any exception, such as no app
     * able to handle the link, is swallowed, so a failed launch shows nothing.
     */
    fun openLink(context: Context, url: String){
        try {
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: Exception){}
    }

    fun setUpDistanceinfo(destin: LatLng, distance: TextView?, shorten: Boolean, context: Context){
        val friendLoc = Utils.convertLocationFromLatlng(destin)

        val longitude = Utils.getPrefs().getString(Constants.longitude, "27")?.toDouble()
        val latitude = Utils.getPrefs().getString(Constants.latitude, "80")?.toDouble()
        val myLoc = Utils.convertLocationFromLatlng(LatLng(latitude!!, longitude!!))
        val distanceData = myLoc.distanceTo(friendLoc)
        if (!shorten)
            // Above 1000 as returned by distanceTo, the large-distance formatter is used,
            // otherwise the small one. shorten drops the away_from_you wrapper and shows the bare
            // figure.
            if (distanceData > 1000)
                distance?.text = Utils.getContext().getString(R.string.away_from_you,
                    Utils.getLargeDistance(distanceData))
            else distance?.text = Utils.getContext().getString(R.string.away_from_you,
                        Utils.getDistance(distanceData))
        else {
            if (distanceData > 1000)
                distance?.text = Utils.getLargeDistance(distanceData)
            else distance?.text = Utils.getDistance(distanceData)
        }

        // The click passes Constants.geoOpen followed by destin's coordinates as "lat,lng", for
        // example the prefix plus "12.5,77.6".
        distance?.setOnClickListener {
            openMap(Constants.geoOpen + friendLoc.latitude + "," + friendLoc.longitude, context)
        }
    }

    /**
     * Applies the stored style, traffic layer and map type to the map and installs a camera
     * listener. In auto mode the listener switches between normal and hybrid as the zoom changes
     * direction. With a fixed type it re-saves that type on every camera move. Any other stored
     * value, such as satellite, gets no listener.
     */
    fun setupMap(gMap: GoogleMap, context: Context) {
        // Zoom baseline captured by the auto listener; -1 makes the first camera move count as
        // zooming in.
        var currentZoomLevel = -1f
        val currentMap: Int = Utils.getPrefs().getInt(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)
        if (Utils.getStringFromPrefs("mapStyle") == "dark"){
            gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.dark_style))
        } else gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.standard_style))
        gMap.setTrafficEnabled(Utils.getPrefs().getBoolean("trafficLayer", false))
        gMap.setMapType(currentMap)
        // 487 marks the automatic map type that switches with the zoom level
        when(Utils.getPrefs().getInt(Constants.mapType, 487)){
            // Above zoom 16, only a satellite map is switched, to normal. At 16 or below the
            // direction decides: zooming from 14 to 15 turns hybrid into normal, and zooming from
            // 15 to 13 turns normal into hybrid. An unchanged zoom counts as zooming out.
            487 -> gMap.setOnCameraMoveListener {
                val newZoom = gMap.cameraPosition.zoom
                if (newZoom > 16) {
                    if (gMap.mapType == GoogleMap.MAP_TYPE_SATELLITE)
                        gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    else Log.e("newZoom", "normal")
                } else {
                    if (newZoom > currentZoomLevel) {
                        if (gMap.mapType == GoogleMap.MAP_TYPE_HYBRID)
                            gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    } else {
                        if (gMap.mapType == GoogleMap.MAP_TYPE_NORMAL)
                            gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                    }
                }
                // The baseline is updated after every move, so direction is judged move by move,
                // not against the starting zoom.
                currentZoomLevel = newZoom
            }
            GoogleMap.MAP_TYPE_NORMAL -> gMap.setOnCameraMoveListener {
                Utils.putPrefs(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)
            }
            GoogleMap.MAP_TYPE_HYBRID -> gMap.setOnCameraMoveListener {
                Utils.putPrefs(Constants.mapType, GoogleMap.MAP_TYPE_HYBRID)
            }
        }
        // When the camera already sits above zoom 16, the type is flipped once: any type other
        // than hybrid becomes hybrid, and hybrid becomes normal.
        if (gMap.cameraPosition?.zoom != null
            && gMap.cameraPosition?.zoom!! > 16
        ) {
            if (gMap.mapType != GoogleMap.MAP_TYPE_HYBRID)
                gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else if (gMap.mapType != GoogleMap.MAP_TYPE_NORMAL)
                gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * Dialog for map type, traffic and style. Each radio group is pre-checked from preferences
     * before its change listener is attached, so the initial check triggers no save. Each later
     * selection updates the map, persists the choice and closes the dialog.
     */
    fun showMapTypeSelectorDialog(context: Context, gMap: GoogleMap?) {
        val prefs: SharedPreferences = Utils.getPrefs()
        val editor: SharedPreferences.Editor = prefs.edit()
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.edit_map_dialog)
        val window: Window? = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Zoom baseline local to this call but kept alive by the listener that captures it, so the
        // auto listener and the auto radio choice below share it.
        var currentZoomLevel = -1f
        val mapTypeGroup: RadioGroup? = dialog.findViewById(R.id.map_type_rg)
        // A stored value other than these three leaves no radio checked and the camera listener
        // unchanged.
        when (prefs.getInt(Constants.mapType, 487)) {
            GoogleMap.MAP_TYPE_HYBRID -> {
                mapTypeGroup?.check(R.id.hybrid)
                gMap?.setOnCameraMoveListener {
                    Utils.putPrefs(Constants.mapType, GoogleMap.MAP_TYPE_HYBRID)
                }
                dialog.dismiss()
            }
            GoogleMap.MAP_TYPE_NORMAL -> {
                mapTypeGroup?.check(R.id.normal)
                gMap?.setOnCameraMoveListener {
                    Utils.putPrefs(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)
                }
                dialog.dismiss()
            }
            487 -> {
                mapTypeGroup?.check(R.id.auto)
                // Reinstalls the zoom-driven switching from setupMap, using this call's own
                // baseline.
                if (gMap != null) {
                    gMap.setOnCameraMoveListener {
                        val newZoom = gMap.cameraPosition.zoom
                        if (newZoom > 16) {
                            if (gMap.mapType == GoogleMap.MAP_TYPE_SATELLITE)
                                gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                            else Log.e("newZoom", "normal")
                        } else {
                            if (newZoom > currentZoomLevel) {
                                if (gMap.mapType == GoogleMap.MAP_TYPE_HYBRID)
                                    gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                            } else {
                                if (gMap.mapType == GoogleMap.MAP_TYPE_NORMAL)
                                    gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                            }
                        }
                        currentZoomLevel = newZoom
                    }
                }
                dialog.dismiss()
            }
        }
        mapTypeGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // A fixed type drops the camera listener, which would rewrite the old type or
                // keep switching types with the zoom.
                R.id.normal -> {
                    gMap?.setOnCameraMoveListener(null)
                    gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    editor.putInt(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)
                }
                R.id.hybrid -> {
                    gMap?.setOnCameraMoveListener(null)
                    gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    editor.putInt(Constants.mapType, GoogleMap.MAP_TYPE_HYBRID)
                }
                // Auto only stores 487 and reseeds the zoom baseline. The zoom listener exists
                // only when the dialog opened in auto mode; otherwise the listener that rewrites
                // the saved fixed type is dropped, and the zoom listener is attached the next time
                // setupMap runs.
                R.id.auto -> {
                    if (prefs.getInt(Constants.mapType, 487) != 487) gMap?.setOnCameraMoveListener(null)
                    currentZoomLevel = gMap?.cameraPosition?.zoom ?: -1f
                    editor.putInt(Constants.mapType, 487)
                }
            }
            // One editor serves all the groups. apply commits to memory at once and to disk in the
            // background. The auto branch reads the stored type before its putInt, so it sees the
            // previous choice.
            editor.apply()
            dialog.dismiss()
        }
        val trafficGroup: RadioGroup? = dialog.findViewById(R.id.traffic_rg)
        val mapStyleGroup: RadioGroup? = dialog.findViewById(R.id.m_style_rg)
        // The trafficLayer key is the one setupMap reads, so a choice made here also holds the
        // next time setupMap runs.
        if (Utils.getPrefs().getBoolean("trafficLayer", false)) {
            trafficGroup?.check(R.id.yes)
            gMap?.isTrafficEnabled = true
        } else {
            trafficGroup?.check(R.id.no)
            gMap?.isTrafficEnabled = false
        }
        // Any checked id other than yes turns traffic off.
        trafficGroup?.setOnCheckedChangeListener { _, checkedId ->
            val trafficEnabled = checkedId == R.id.yes
            gMap?.isTrafficEnabled = trafficEnabled
            editor.putBoolean("trafficLayer", trafficEnabled).apply()
            dialog.dismiss()
        }
        if (Utils.getStringFromPrefs("mapStyle") == "dark") {
            mapStyleGroup?.check(R.id.dark)
        } else mapStyleGroup?.check(R.id.standard)
        // The style is saved as "dark" or "standard" through Utils.putValue; setupMap compares its
        // stored mapStyle against "dark".
        mapStyleGroup?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.dark) {
                Utils.putValue("mapStyle", "dark")
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.dark_style))
            } else {
                Utils.putValue("mapStyle", "standard")
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.standard_style))
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Undoes the local side of setTrialScreen. It clears the flags and zeroes the countdown, so
     * trialEnded's check for a value above 10,000 fails and it returns false. It also cancels the
     * four reminder jobs by the tags setTrialScreen gave them. The uploaded trial info and
     * realtimeTrackingTrialEnd are left as they are.
     */
    fun removeTrialSetting(context: Context){
        Utils.putValue("start21dayCountdown", false)
        Utils.putLongValue("freeTrialCountdownStartTime", 0)
        Utils.putValue("showFreeTrialStartScreen", false)

        WorkManager.getInstance(context).cancelAllWorkByTag(
            "notificationWork0days")
        WorkManager.getInstance(context).cancelAllWorkByTag(
            "notificationWork3days")
        WorkManager.getInstance(context).cancelAllWorkByTag(
            "notificationWork14days")
        WorkManager.getInstance(context).cancelAllWorkByTag(
            "notificationWork21days")
    }

    /**
     * Deletes the user's data in one multi-path update. Each listed path maps to null, and
     * updateChildren removes null-valued paths together, so either all are deleted or none.
     * completion receives whether that write succeeded.
     */
    fun deleteUserData(uid: String, completion: (Boolean) -> Unit) {
        val cancelledOrDeletedReference = HashMap<String, Any?>()
        cancelledOrDeletedReference[References.chats(uid)] = null
        cancelledOrDeletedReference[References.usersLocationInfo(uid)] = null
        cancelledOrDeletedReference[References.unreadMessages(uid)] = null
        cancelledOrDeletedReference[References.usersInfo(uid)] = null
        cancelledOrDeletedReference[References.currentUsersCircle(uid)] = null
        cancelledOrDeletedReference[References.notificationsCount(uid)] = null
        cancelledOrDeletedReference[References.locationHistory(uid)] = null
        cancelledOrDeletedReference[References.circleSpaces(uid)] = null
        cancelledOrDeletedReference[References.messagesCount(uid)] = null
        cancelledOrDeletedReference[References.groupsOwnedByUsers(uid)] = null
        cancelledOrDeletedReference[References.overspeedAlerts(uid)] = null
        cancelledOrDeletedReference[References.overspeedAlertsKeep(uid)] = null
        cancelledOrDeletedReference[References.contactInfo(uid)] = null

        // The GET for the user's circle memberships runs first, but its result and error are
        // ignored; the deletion is issued from its callback in every case.
        Presenter.taskForGETListRequest(
            References
                .getUrl(References.getIsAMemberOfCircles(uid)), String::class.java
        ) { _, _ ->
            FirebaseDatabase.getInstance().reference.updateChildren(cancelledOrDeletedReference)
                .addOnCompleteListener { completion(it.isSuccessful) }
        }
    }

    /**
     * Sends an FCM data message carrying placeId under refreshPlaceAlertJSON to each non-null
     * entry of the current user's circle list, with a new FCMUtils per recipient. A null list
     * sends nothing.
     */
    fun refreshAlerts(placeId: String) {
        val data = JSONObject()
        data.put("refreshPlaceAlertJSON", placeId)
        val circleUsers = Utils.getIsAMemberOfCirclesList(Utils.getUid())
        circleUsers?.forEach {
            if (it != null) {
                val fcmUtils = FCMUtils()
                fcmUtils.makeMessage(it, data)
            }
        }
    }

    /**
     * Starts the free trial: stores a countdown 21 days ahead and a realtime-tracking end
     * freeRttTrial days ahead (1 when unset), uploads both, and queues four NotifyWorker
     * reminders. Each tag names the days left in the 21-day countdown when its job fires: at 21
     * days 0 are left, at 18 days 3, at 7 days 14, and the 6-minute job fires with about 21 left.
     * DBEventIDTag runs 0 to 3 from the earliest job to the latest.
     */
    fun setTrialScreen(context: Context, uid: String){
        // 21 days from now
        val timeStart = System.currentTimeMillis() + 1814400000
        // The Long literal keeps the product in Long: 25 days as Int, 2,160,000,000, would exceed
        // Int's 2,147,483,647 and wrap. With freeRttTrial 3, the end is now plus 259,200,000 ms.
        val timeEnd = System.currentTimeMillis() + Utils.getPrefs().
        getInt("freeRttTrial", 1) * 86400000L
        Utils.putValue("start21dayCountdown", true)
        Utils.putLongValue("freeTrialCountdownStartTime", timeStart)
        Utils.putLongValue("realtimeTrackingTrialEnd", timeEnd)
        Utils.putValue("showFreeTrialStartScreen", true)
        Utils.putValue("trialInfoSuccessfullyFetched", true)
        // The upload's result is ignored, so local preferences hold the trial even if the server
        // write fails.
        Presenter.taskForSETRequest(
            References.getUrl(References.getUsersTrialInfo(uid)),
            ModelTrialInfo(timeStart, timeEnd)) { _, _ -> }
        val data0days = Data.Builder().putInt("DBEventIDTag", 3).build()
        val notificationWorkRequest0days: WorkRequest =
            OneTimeWorkRequest.Builder(NotifyWorker::class.java)
                .setInitialDelay(21, TimeUnit.DAYS)
                .setInputData(data0days).addTag(
                    "notificationWork0days")
                .build()

        val sendNotifications = context
        WorkManager.getInstance(sendNotifications).enqueue(notificationWorkRequest0days)
        val data3days = Data.Builder().putInt("DBEventIDTag", 2).build()
        val notificationWorkRequest3days: WorkRequest =
            OneTimeWorkRequest.Builder(NotifyWorker::class.java)
                .setInitialDelay(18, TimeUnit.DAYS)
                .setInputData(data3days).addTag(
                    "notificationWork3days")
                .build()

        WorkManager.getInstance(context).enqueue(notificationWorkRequest3days)

        val data14days = Data.Builder().putInt("DBEventIDTag", 1).build()
        val notificationWorkRequest14days: WorkRequest =
            OneTimeWorkRequest.Builder(NotifyWorker::class.java)
                .setInitialDelay(7, TimeUnit.DAYS)
                .setInputData(data14days).addTag(
                    "notificationWork14days")
                .build()

        WorkManager.getInstance(context).enqueue(notificationWorkRequest14days)

        val data21days = Data.Builder().putInt("DBEventIDTag", 0).build()
        val notificationWorkRequest21days: WorkRequest =
            OneTimeWorkRequest.Builder(NotifyWorker::class.java)
                .setInitialDelay(6, TimeUnit.MINUTES)
                .setInputData(data21days).addTag(
                    "notificationWork21days")
                .build()

        WorkManager.getInstance(context).enqueue(notificationWorkRequest21days)
    }

    /**
     * Opens StartLimitedTrial at most once, and only when the trial screen applies, the
     * shownFreeTrialScreen flag is unset and the user is not premium. The flag is set only after a
     * launch, so a premium user is checked again on every later call.
     */
    fun showTrialScreen(context: Context) {
        if (Utils.showingFreeTrialScreen()) {
            if (!Utils.getBoolFromPrefs(
                    "shownFreeTrialScreen")) {
                if (!Utils.premiumUser()) {
                    context.startActivity(
                        Intent(context, StartLimitedTrial::class.java)
                    )
                    Utils.putValue("shownFreeTrialScreen", true)
                }
            }
        }
    }

    /**
     * True only when the trial screen applies, a countdown above 10,000 is stored, the
     * freeFraceGiven flag is unset and the countdown lies at least a full day in the past.
     * DAYS.convert truncates toward zero: 10 hours past gives timeLeft -36,000,000 ms and 0 days,
     * so the trial has not ended; 30 hours past gives -1 and ends it.
     */
    fun trialEnded(): Boolean {
        var trialEnded = false
        if (Utils.showingFreeTrialScreen()) {
            val countdown = Utils.getLongValue("freeTrialCountdownStartTime")
            println("the end countdown is $countdown")
            if (countdown > 10000) {
                val timeLeft: Long = countdown - System.currentTimeMillis()
                val daysLeft: Long = TimeUnit.DAYS.convert(timeLeft, TimeUnit.MILLISECONDS)
                println("the remaining days are $daysLeft")
                if (!Utils.getBoolFromPrefs("freeFraceGiven", false)
                        && daysLeft < 0
                ) {
                    trialEnded = true
                }
            }
        }
        return trialEnded
    }

    /**
     * Lets the user start realtime tracking while a trial window is open or when premium. A call
     * with no stored end first opens a one-day window from now; setTrialScreen may already have
     * stored a different end. On success it starts RealTimeTrackingService for uid and opens
     * TrackActivity; otherwise it shows a toast and opens PremiumPurchases.
     */
    fun startRealtimeTracking(activity: Context, uid: String?) {
        if (Utils.getLongValue("realtimeTrackingTrialEnd") == 0L) {
            Utils.putLongValue("realtimeTrackingTrialEnd", System.currentTimeMillis() +
                TimeUnit.DAYS.toMillis(1L))
        }
        val end: Long = Utils.getLongValue("realtimeTrackingTrialEnd")
        println("Realtime tracking expires at $end")
        if (System.currentTimeMillis() < end || Utils.premiumUser()) {
            val extras = Intent(activity, RealTimeTrackingService::class.java)
            extras.putExtra("uid", uid)
            // The Long clock is cut to its low 32 bits before % 1000, so the id can be negative
            // and lies between -999 and 999.
            extras.putExtra(Constants.notificationId, System.currentTimeMillis().toInt() % 1000)
            activity.startService(extras)
            val intent = Intent(activity, TrackActivity::class.java)
            intent.putExtra("userPushKey", uid)
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, activity.getString(R.string.unlock_it), Toast.LENGTH_SHORT)
                .show()
            val intent = Intent(activity, PremiumPurchases::class.java)
            activity.startActivity(intent)
        }
    }

    fun getErrorMessageAndCode(context: Context, uid: String): Pair<String?, Int> {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        var errorMessage: String? = null
        var errorCode = 0

        // Checks run in this order and the first failing one wins, so only one problem is reported
        // per call; battery optimisation and location permissions failing together give code 3.
        // Mocked location (6) is checked after GPS (7). When nothing fails, the result is
        // (null, 0). Code 4 is never produced here.
        val ignoringBatteryOptimizations = isIgnoringBatteryOptimizations(context)
        val locationPermissionSatisfied = areLocationPermissionSatisfied(context)
        if (!ignoringBatteryOptimizations && locationPermissionSatisfied) {
            errorCode = 1
            errorMessage = context.getString(R.string.battery_optimization_is_not_disabled)
        } else if (ignoringBatteryOptimizations && !locationPermissionSatisfied) {
            errorCode = 2
            errorMessage = context.getString(R.string.location_permissions_not_satisfied,
                context.getString(R.string.allow_all_the_time))
        } else if (!ignoringBatteryOptimizations
            && !locationPermissionSatisfied
        ) {
            errorCode = 3
            // On API 30 and above the message uses the system's own label for the always-allow
            // background option, so it matches the permission screen; older versions use the app's
            // string.
            errorMessage = context.getString(R.string.battery_optimisation_and_location_permission_both,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.packageManager.backgroundPermissionOptionLabel.toString()
                else context.getString(R.string.allow_all_the_time))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode) {
            // Power-save mode is checked only after both permission checks pass, so it never hides
            // codes 1 to 3.
            errorCode = 5
            errorMessage = context.getString(R.string.battery_saver_mode)
        } else if (!locationEnabled(context)) {
            errorCode = 7
            errorMessage = context.getString(R.string.gps_locations_disabled_)
        } else if (Utils.getBoolFromPrefs("locationMocked$uid")) {
            // The mocked flag is read from preferences under a key that appends the uid, for
            // example "locationMockedabc" for uid abc.
            errorCode = 6
            errorMessage = context.getString(R.string.mocked_location)
        }

        return Pair(errorMessage, errorCode)
    }
}
