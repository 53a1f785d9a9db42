/*
 * Foreground service that posts one of two reminders under id 579, chosen on each start by the
 * restartFromAlert extra. Both reminders go through foregroundNotification and differ only in text
 * and tap intent.
 */
package com.norvano.family360.necessarySettings

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.provider.Settings
import com.norvano.family360.R
import com.norvano.family360.services.foregroundNotification

/**
 * Reminder (notification 579) that location permission is missing: "allow all the time" is
 * needed; a tap opens the app's settings page. Started from a member's location alert
 * (restartFromAlert), it reminds that location is off and a tap opens the location settings.
 * UserValidation.cancelNotification stops it.
 */
class RLPService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra does not equal true, so both cases take the permission
        // branch.
        val notification = if (intent?.getBooleanExtra("restartFromAlert", false) == true)
            foregroundNotification(this, "579", getString(R.string.gps_locations_disabled_),
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        else foregroundNotification(this, "579",
            getString(R.string.location_permissions_not_satisfied, getString(R.string.allow_all_the_time)),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
        // Posting again with the same id replaces the shown notification, so a later start can
        // switch between the two texts.
        startForeground(579, notification)
        return START_NOT_STICKY
    }
}
