package com.norvano.family360.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.norvano.family360.R
import java.util.concurrent.TimeUnit

/**
 * A location update asked for by a push: for fcmLocationUpdateDuration seconds (15 unless given)
 * it takes every fix it can get and publishes it, then stops. A new start restarts the count.
 */
class FcmLocationUpdate : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: GpsService.FixListener? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, foregroundNotification(this, NOTIFICATION_ID.toString(), getString(R.string.loading)))
        val seconds = intent?.getLongExtra("fcmLocationUpdateDuration", 15) ?: 15
        if (listener == null) {
            val fixes = GpsService.FixListener(this)
            listener = fixes
            if (!GpsService.requestUpdates(this, fixes, 0, 0f)) stopSelf()
        }
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ stopSelf() }, TimeUnit.SECONDS.toMillis(seconds))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        GpsService.stopUpdates(this, listener)
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 580
    }
}
