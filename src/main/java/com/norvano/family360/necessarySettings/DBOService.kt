/*
 * Runs as a foreground service only to keep a reminder notification posted. Each start command
 * rebuilds that notification under id 578.
 */
package com.norvano.family360.necessarySettings

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.norvano.family360.R
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.services.foregroundNotification

/**
 * Reminder (notification 578) that battery optimisation is still on for the app. A tap opens the
 * main screen with action "disable-bo", which asks for the exemption. UserValidation.cancelNotification
 * stops it.
 */
class DBOService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(578, foregroundNotification(this, "578", getString(R.string.battery_optimization_is_not_disabled),
            Intent(this, MainActivity::class.java).putExtra("action", "disable-bo")))
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed, so the reminder returns only when something starts the service again.
        return START_NOT_STICKY
    }
}
