/*
 * Builds the notification a foreground service shows. On Android 8 and later it first creates the
 * channel, since every notification there needs one. The text is also set as big text, so long
 * messages expand in full.
 */
package com.norvano.family360.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norvano.family360.R
import com.norvano.family360.other.Constants

/**
 * The ongoing notification of a foreground service, on its own quiet channel: the app name over
 * text. A tap starts tapIntent when one is given.
 */
fun foregroundNotification(context: Context, channelId: String, text: String, tapIntent: Intent? = null): Notification {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel that already exists leaves the importance the user chose, so calling
        // this on every start is harmless.
        val channel = NotificationChannel(channelId, Constants.VERBOSE_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
    val builder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.notif)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setOnlyAlertOnce(true)
    tapIntent?.let {
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the extras of an
        // earlier matching intent. FLAG_IMMUTABLE is required from Android 12.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, it,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }
    return builder.build()
}
