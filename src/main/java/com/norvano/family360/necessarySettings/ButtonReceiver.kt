/*
 * Handles one broadcast in two independent steps: it stops the tracking service, then cancels the
 * notification whose id the intent carries.
 */
package com.norvano.family360.necessarySettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.norvano.family360.services.RealTimeTrackingService

/**
 * The dismiss action of the tracking notification: stops RealTimeTrackingService and removes its
 * notification (notificationId, 577).
 */
class ButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.stopService(Intent(context, RealTimeTrackingService::class.java))
        // A missing extra falls back to 577, so an intent without it still cancels that id.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("notificationId", 577))
    }
}
