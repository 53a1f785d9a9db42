/*
 * Keeps a foreground service asking GpsService for GPS location updates at a fixed interval,
 * through a FixListener it owns in listener. Each start command replaces the previous listener and
 * any pending timed stop, so repeated starts leave one request running. onDestroy releases both
 * the request and the timer.
 */
package com.norvano.family360.services.acivityRecognisition

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.norvano.family360.R
import com.norvano.family360.services.GpsService
import com.norvano.family360.services.foregroundNotification
import java.util.concurrent.TimeUnit

/**
 * Realtime mode on the tracked device: a fix every realtimeUpdateFrequency seconds (10 unless
 * given), each published, until stopped. Started by a push (comingFromFCM), it also stops after the
 * 5 minutes a viewer's tracking lasts.
 */
class TrackModeService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: GpsService.FixListener? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, foregroundNotification(this, NOTIFICATION_ID.toString(), getString(R.string.realtime_tracking)))
        val seconds = intent?.getIntExtra("realtimeUpdateFrequency", 10) ?: 10
        // Drops the request of an earlier start, so only one listener stays registered with
        // GpsService.
        GpsService.stopUpdates(this, listener)
        val fixes = GpsService.FixListener(this)
        listener = fixes
        // If the request is refused, the service stops itself. For example, a frequency extra of
        // 30 asks for updates every 30000 ms, with no minimum distance.
        if (!GpsService.requestUpdates(this, fixes, TimeUnit.SECONDS.toMillis(seconds.toLong()), 0f)) stopSelf()
        // Clears a stop posted by an earlier push, so the five minutes count from this start.
        handler.removeCallbacksAndMessages(null)
        if (intent?.getBooleanExtra("comingFromFCM", false) == true)
            handler.postDelayed({ stopSelf() }, TimeUnit.MINUTES.toMillis(5))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        GpsService.stopUpdates(this, listener)
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 581
    }
}
