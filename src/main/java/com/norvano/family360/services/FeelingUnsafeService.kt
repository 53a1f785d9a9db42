/*
 * Keeps a foreground notification in step with the device's stored location for as long as a
 * caller asks for it. onStartCommand looks for an extra keyed by the signed-in Firebase user id
 * and sets the shared CHANNEL_ID. It then calls updateNotifUid, which observes the location
 * LiveData with the service as lifecycle owner. Each non-null location goes through
 * showNotification, which registers the channel on API 26+ and builds a title from
 * getSmsTodayYestFromMilli and a body from the address, speed and getAccuracy. That notification
 * is posted through startForeground under id 786.
 */
package com.norvano.family360.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.activities.EmergencyAlertCountdown
import com.norvano.family360.database.MyLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import java.util.Calendar

class FeelingUnsafeService : LifecycleService() {

    /**
     * Used only as the text of the channel id set in onStartCommand, not as the id passed to
     * startForeground.
     */
    private val NOTIF_ID = 124

    companion object {

        private val TAG = FeelingUnsafeService::class.java.simpleName

        /**
         * Shared by every instance and read by showNotification, so onStartCommand overwrites it
         * before the first notification is built.
         */
        private var CHANNEL_ID = "68"

        private fun getAccuracy(accuracy: Float): String {

            when {
                accuracy <= 50 -> {
                }
                accuracy < 20 -> {
                }
            }

            // Maps horizontal accuracy in metres to a label: 80 and exactly 100 give quite_acc,
            // 150 gives slightly_inaccurate, 300 through 600 inclusive give quite_inaccurate, and
            // 650 or NaN fall through to highly_inaccurate.
            return if (accuracy <= 100) {
                ApplicationClass.getAppContext().resources.getString(R.string.quite_acc)
            } else if (accuracy > 100 && accuracy < 300) {
                ApplicationClass.getAppContext().resources.getString(R.string.slightly_inaccurate)
            } else if (accuracy in 300.0..600.0) {
                ApplicationClass.getAppContext().resources.getString(R.string.quite_inaccurate)
            } else {
                ApplicationClass.getAppContext().resources.getString(R.string.highly_inaccurate)
            }
        }
    }

    /**
     * Formats a timestamp relative to the current clock. The same calendar day gives "today at"
     * plus the time, and a day of month exactly one less in the same month and year gives
     * "yesterday at". Anything else, including the last day of the previous month or a future
     * time, gives a full dd/MM/yyyy date with the time.
     */
    private fun getSmsTodayYestFromMilli(msgTimeMillis: Long): String {
        var smsDateStr = ""
        val smsCal = Calendar.getInstance()
        smsCal.timeInMillis = msgTimeMillis
        val todayCal = Calendar.getInstance()

        if (todayCal[Calendar.DATE] == smsCal[Calendar.DATE] && todayCal[Calendar.MONTH] == smsCal[Calendar.MONTH] && todayCal[Calendar.YEAR] == smsCal[Calendar.YEAR]) {
            val timeFormatString = "h:mm aa"
            val timeStr = DateFormat.format(timeFormatString, smsCal)
            smsDateStr = getString(R.string.today_at_, timeStr.toString())
        } else if (todayCal[Calendar.DATE] - smsCal[Calendar.DATE] == 1 && todayCal[Calendar.MONTH] == smsCal[Calendar.MONTH] && todayCal[Calendar.YEAR] == smsCal[Calendar.YEAR]) {
            val timeFormatString = "h:mm aa"
            val timeStr = DateFormat.format(timeFormatString, smsCal)
            smsDateStr = ApplicationClass.getAppContext().getString(R.string.yesterday_at_, timeStr.toString())
        } else {
            val dateFormatString = "dd/MM/yyyy h:mm aa"
            val timeStr = DateFormat.format(dateFormatString, smsCal)
            smsDateStr = getString(R.string.date) + " " + timeStr
        }
        return smsDateStr
    }

    private fun showNotification(myLocation: MyLocation): Notification {

        val sosBroadcastIntent = Intent(this, SOSReceiver::class.java)
        // The id carried to SOSReceiver matches the foreground notification id used in
        // updateNotifUid.
        sosBroadcastIntent.putExtra("notificationId", 786)
        val intent = Intent(this@FeelingUnsafeService, EmergencyAlertCountdown::class.java)

        val stackBuilder = TaskStackBuilder.create(this@FeelingUnsafeService)
        stackBuilder.addNextIntentWithParentStack(intent)
        // Building through TaskStackBuilder gives the countdown screen its declared parent back
        // stack when it is opened from the notification.
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val sosPendingIntent = PendingIntent.getBroadcast(this, 0, sosBroadcastIntent, PendingIntent.FLAG_IMMUTABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val name: CharSequence = Constants.VERBOSE_NOTIFICATION_CHANNEL_NAME
             val importance = NotificationManager.IMPORTANCE_HIGH
             val channel = NotificationChannel(CHANNEL_ID, name, importance)
             channel.setDescription("System notification when app is running in background")

             // Register the channel with the system; you can't change the importance
             // or other notification behaviors after this
             val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
             // Runs on every rebuild; when the id is already registered, the system keeps the
             // existing channel's importance.
             notificationManager.createNotificationChannel(channel)
        }

        val title = this.getString(R.string.you) + "  (" + this.getString(R.string.last_update_) + " " + getSmsTodayYestFromMilli(myLocation.timeStamp) + ")"
        var contentNot = myLocation.address.toString()

        // Above 1 in the location's speed units the body switches to the speed-plus-address text;
        // at or below 1 only the address is shown.
        if (myLocation.speed > 1) {
            contentNot = this.getString(R.string.moving_with_speed_at_add, Utils.getSpeed(myLocation.speed), myLocation.address).toString()
        }

        contentNot += " ~ " + "(" + getAccuracy(myLocation.accuracy) + ")"

        // setOnlyAlertOnce keeps repeated location updates under the same id from alerting again.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(contentNot))
                .setContentIntent(resultPendingIntent)
                .addAction(
                        R.drawable.activity_icon, getString(R.string.send_sos),
                        sosPendingIntent
                )
                .setContentText(contentNot)
        return builder.build()
    }

    private fun updateNotifUid(uid: String) {
        val myLocationLiveData = Utils.getDBLocation(this)
        // Observing with the service as owner drops the observer when the service is destroyed;
        // every emission rebuilds and reposts the notification.
        myLocationLiveData.observe(this, Observer {
            if (it != null) {
                startForeground(786, showNotification(it))
            }
        })
    }

    /**
     * Binding is not supported; any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // The extra's key is the current user id itself, so a start intent only takes effect when
        // it carries a string under that key; that value is passed on to updateNotifUid.
        val uid = FirebaseAuth.getInstance().uid
        if (intent?.getStringExtra(uid) != null) {
            val passedUid = intent.getStringExtra(uid) as String

            Log.e(TAG, "Received notif id " + NOTIF_ID.toString())
            CHANNEL_ID =  NOTIF_ID.toString()
            updateNotifUid(passedUid)
        }
        // Asks the system to recreate the service after it is killed; a restart may deliver a null
        // intent, in which case nothing is observed until the next start.
        return Service.START_STICKY
    }
}
