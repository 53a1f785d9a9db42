/*
 * Receives Firebase Cloud Messaging pushes and turns each recognised data key into a side effect:
 * a shared-preference write through Utils, a Realtime Database update or read through Presenter or
 * a direct listener, a cache refresh through Refresher, starting or stopping TrackModeService,
 * launching a screen, or posting a notification. onMessageReceived tests keys in a fixed order,
 * and several branches return early, so any later key that arrives in the same message is ignored.
 * A message whose uid equals the signed-in user's uid is dropped before any key is read. Every
 * notification helper posts to channel "45" and reuses notification ids 48 or 485, so a newer
 * notification with the same id replaces an older one.
 */
package com.norvano.family360

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvano.family360.activities.BrowsingActivity
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.FullScreenActivity
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.PlacesList
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.activities.SamsungSupport
import com.norvano.family360.activities.XiaomiSupport
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelTrialInfo
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.acivityRecognisition.TrackModeService

/**
 * The service keeps no state of its own besides the companion constants, so every decision comes
 * from the message data, the signed-in Firebase user and the values Utils keeps in shared
 * preferences.
 */
class FMS : FirebaseMessagingService() {

    /**
     * Handles keys one after another rather than choosing a single one, so one message can trigger
     * several actions. The keys checked after freeOffer are only reached when neither freeOffer,
     * disableFCMUpdate, realTimeTrack, the disable-free-users key, updateLocation, instantUpdate
     * nor webLink ended the call first. The final if/else picks at most one of location settings,
     * a place alert, a full-screen alert or a plain notification.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Only the key names are logged, not their values.
        Log.e(TAG, "Remote message received with keys ${message.data.keys}")

        val auth = FirebaseAuth.getInstance()
        // Both the signed-in uid and the message uid must be present for the sender check; if the
        // user is signed out or the message has no uid, processing goes on.
        if (auth.uid != null && message.data["uid"] != null) {
            val uidFromRequest = message.data["uid"]

            // return to prevent showing notification to sender
            if (uidFromRequest == auth.uid)
                return
        }

        // With "true", the two values are written either when no minimumBuildVersion is sent or
        // when the installed version code is at most that minimum. For example, installed 40 with
        // minimum 42 writes them, while installed 45 with minimum 42 leaves them untouched. Any
        // other value clears the flag and stores -1. minimumBuildVersion must be a decimal integer
        // string for toInt.
        if (message.data["skipToTempScreen"] != null) {
            val skip = message.data["skipToTempScreen"]
            val minimumBuild = message.data["minimumBuildVersion"]
            if (skip == "true") {
                if (minimumBuild != null) {
                    if (Utils.currentVersionCode() <= minimumBuild.toInt()) {
                        Utils.putIntValue("latestVersionCode", Utils.currentVersionCode())
                        Utils.putValue("skinMainActivity", true)
                    }
                } else {
                    Utils.putIntValue("latestVersionCode", Utils.currentVersionCode())
                    Utils.putValue("skinMainActivity", true)
                }
            } else {
                Utils.putValue("skinMainActivity", false)
                Utils.putIntValue("latestVersionCode", -1)
            }
        }
        // Any value other than "true" stores false. A notification follows only when a title is
        // also sent, and the handler keeps going afterwards.
        if (message.data["showUnreadNotification"] != null) {
            if (message.data["showUnreadNotification"] == "true") {
                Utils.putValue("showUnreadNotification", true)
            } else
                Utils.putValue("showUnreadNotification", false)
            if (message.data["title"] != null) {
                val title = message.data["title"]
                val body = message.data["body"]

                showNotification(title, body, message.data)
            }
        }
        // Ends the handler after storing the flag, so no key tested below freeOffer is acted on in
        // the same message.
        if (message.data["freeOffer"] != null) {
            if (message.data["freeOffer"] == "true") {
                Utils.getPrefs().edit().putBoolean(Constants.freeForAllOffer, true).apply()
            } else
                Utils.getPrefs().edit().putBoolean(Constants.freeForAllOffer, false).apply()

            return
        }

        // Both keys are required; clearCircleId alone, or with any value other than "true", does
        // nothing here.
        if (message.data["clearCircleId"] == "true" && message.data["clearCircleIdValue"] != null) {
            val circleId = message.data["clearCircleIdValue"]

            // The selected circle is only reset when the cleared circle is the one currently
            // selected. Both preference keys are suffixed with the uid, so other accounts on the
            // device keep their selection.
            if (Utils.currentSelectedCircle() == circleId) {
                // reset stuff if the userCircle matches the one we've asked to be deleted
                Utils.getPrefs().edit().putString("selectedCircle" + Utils.getUid(), null).apply()
                Utils.getPrefs().edit().putString("selectedCircleCachedName" + Utils.getUid(), null).apply()

                // The map's keys are paths under the base reference, one for the user's current
                // circle and one under the member list navigation for this circle. Each is written
                // as null, and the callback ignores the outcome.
                val map = HashMap<String, Any?>()
                map["currentUsersCircle/${Utils.getUid()}"] = null
                map["${Constants.populateMemberListNavigation}/$circleId/${Utils.getUid()}"] = null
                Presenter.taskForUPDATERequest(References.baseRef(), map) { _, _ ->
                    // do nothing
                }
            }

            // clearing the saved circle ids entry of the user
            val map = HashMap<String, Any?>()
            // Runs whether or not the cleared circle was the selected one.
            map["resetSavedCircleIds/${Utils.getUid()}"] = null
            Presenter.taskForUPDATERequest(References.baseRef(), map) { _, _ ->
                // do nothing
            }

            // dealing with the list of circles you are a member of
            val uid = FirebaseAuth.getInstance().uid ?: return
            // This line is reached only with a signed-in user; without one the elvis return just
            // above ends the whole handler, so every key after clearCircleId is skipped.
            val set = Utils.getIsAMemberOfCirclesList(uid)
            if (set != null && set.contains(circleId)) {
                set.remove(circleId)
                // A new Set built by toSet() is stored under the per-uid key instead of the
                // mutated instance. The re-read below is only logged.
                Utils.getPrefs().edit().putStringSet("isAMemberOfCirclesListOffline" + uid, set.toSet()).apply()

                val refreshedList = Utils.getIsAMemberOfCirclesList(uid)
                Log.e(TAG, "The refreshed isAMemberOfCirclesList is $refreshedList")
            }
        }

        if (message.data["freeFraceGiven"] != null) {
            // String.toBoolean gives true only for "true" in any letter case, so any other text
            // stores false. The fallback to true never applies, because the outer check already
            // rules out null.
            Utils.putValue("freeFraceGiven", message.data["freeFraceGiven"]?.toBoolean() ?: true)
            // timeStamp must be a numeric string when present; without it the stored countdown
            // start time is left as it was.
            val trialStartTime = if (message.data["timeStamp"] != null) message.data["timeStamp"]?.toLong() else null

            trialStartTime?.let {
                Utils.putLongValue("freeTrialCountdownStartTime", trialStartTime)
            }

            // clearing the trial info of the given user
            val userPushKey = message.data["userPushKey"]
            if (userPushKey != null) {
                // Writes null to the trial info path of the user named by userPushKey, which need
                // not be the signed-in user.
                val rtTrialEnds = References.getUrl(References.getUsersTrialInfo(userPushKey))
                Presenter.taskForSETRequest(rtTrialEnds, null) { _, _ ->
                }
            }

        }

        // Stores the flag and then returns, so the keys below it are never handled in the same
        // message.
        if (message.data["disableFCMUpdate"] != null) {
            if (message.data["disableFCMUpdate"] == "true") {
                Utils.getPrefs().edit().putBoolean("disableFCMUpdate", true).apply()
            } else {
                Utils.getPrefs().edit().putBoolean("disableFCMUpdate", false).apply()
            }
            return
        }

        // The resetTrialInfo value itself is never read; only its presence matters.
        if (message.data["resetTrialInfo"] != null) {
            // Trial info

            Utils.putValue("trialInfoSuccessfullyFetched", false)
            println("Getting trial info from cloud")
            val refAppended = References.getUrl(References.getUsersTrialInfo(Utils.getUid()))
            // With no ModelTrialInfo at the user's path, the callback falls back to a Long stored
            // under rTTFreeTrialEnd for the same uid. If that is missing, a new end of now plus
            // one day is both written back and stored locally. For example, now =
            // 1_000_000_000_000 gives 1_000_086_400_000. A stored value of 1000 or less is
            // ignored.
            Presenter.taskForContinuousData(refAppended, ModelTrialInfo::class.java) { value, _ ->
                if (value == null) {
                    // falling back to the RTT free trial end path
                    val apiClientThing = References.getUrl("rTTFreeTrialEnd/" + Utils.getUid())
                    Presenter.taskForContinuousData(apiClientThing, Long::class.java) { long, _ ->
                        if (long == null) {
                            val trialEndTime = 86400000L // one day in milliseconds
                            val newTime = trialEndTime + System.currentTimeMillis()
                            Presenter.taskForSETRequest(apiClientThing, newTime) { _, _ ->
                            }

                            Utils.putLongValue("realtimeTrackingTrialEnd", newTime)
                        } else if (long > 1000L) {
                            Utils.putLongValue("realtimeTrackingTrialEnd", long)
                        }
                    }
                } else {
                    // Missing end times become 0L before they are stored. trialEndTime goes into
                    // freeTrialCountdownStartTime and rTEndTime into realtimeTrackingTrialEnd.
                    val timeToFreeTrialEnd = value.trialEndTime ?: 0L
                    val timeToRTEnd = value.rTEndTime ?: 0L

                    println("the new times are $timeToFreeTrialEnd and $timeToRTEnd")
                    Utils.putValue("start21dayCountdown", true)
                    Utils.putLongValue("freeTrialCountdownStartTime", timeToFreeTrialEnd)
                    Utils.putLongValue("realtimeTrackingTrialEnd", timeToRTEnd)
                    Utils.putValue("showFreeTrialStartScreen", true)
                    Utils.putValue("shownFreeTrialScreen", true)
                }
                // Runs in both branches right after the fallback request is issued, not inside
                // that request's own callback.
                Utils.putValue("trialInfoSuccessfullyFetched", true)
            }
        }

        if (message.data["markPremium"] != null) {
            // The raw string is passed on unchanged, and Utils.markPremium decides what it means.
            Utils.markPremium(message.data["markPremium"])
        }

        if (message.data["ApiKey"] != null) {
            Utils.putStringValue("ApiKey",message.data["ApiKey"])
        }

        // resetRttTrial must parse as a Long.
        if (message.data["resetRttTrial"] != null) {
            Utils.putLongValue("realtimeTrackingTrialEnd", message.data["resetRttTrial"]?.toLong()!!)
        }

        if (message.data["refreshPlaces"] != null) {
            Log.i(TAG, "Refreshing places because of order from FCM")
            // The key's value is passed through as is, together with true.
            Refresher.refreshPlacesCache(message.data["refreshPlaces"], true)
        }

        if (message.data["refreshMembersInCircle"] != null) {
            // The let only runs for a non-null value, which the outer check already guarantees.
            message.data["refreshMembersInCircle"]?.let { Refresher.refreshMembersInCircleCache(it, true) }
        }

        if (message.data["refreshOverspeed"] != null) {
            // The message value is ignored; the signed-in uid, possibly null, is what gets passed.
            FirebaseAuth.getInstance().let { Refresher.refreshOverSpeedCache(it.uid, true) }
        }

        if (message.data["refreshPlaceAlertJSON"] != null) {
            Refresher.refreshPlaceAlertJSON(message.data["refreshPlaceAlertJSON"])
        }

        if (message.data["showWorkInProgressNotification"] != null) {
            // Since the key exists, toBoolean always yields a value, so the null check passes;
            // anything but "true" in any case stores false.
            val showWorkInProgress = message.data["showWorkInProgressNotification"]?.toBoolean()
            if (showWorkInProgress != null) {
                Utils.putValue("showWorkInProgressNotification", showWorkInProgress)
            }
        }

        // deletes extra history entries of the current user
        if (message.data["checkAndDeleteExtraHistory"] != null) {
            // Only the key's presence matters; the history check always uses the current uid.
            Utils.checkAndDeleteExtraHistory(Utils.getUid())
        }

        if (message.data["refreshServerKey"] != null) {
            // The value is stored under "serverKey", not under the message key's own name.
            Utils.putStringValue("serverKey", message.data["refreshServerKey"])
        }

        // realtime tracking
        if (message.data["realTimeTrack"] != null) {
            Log.e(TAG, message.data.keys.toString())
            // "true" starts the service only when isRealTimeModeOn finds it not running. The
            // frequency defaults to 10 when realtimeUpdateFrequency is absent and must be an
            // integer string when present.
            if (message.data["realTimeTrack"] == "true" && !isRealTimeModeOn()) {
                //create service and fire command

                val updateFrequency = if (message.data["realtimeUpdateFrequency"] != null)
                    message.data["realtimeUpdateFrequency"]?.toInt() else {
                    10
                }

                val intent = Intent(this, TrackModeService::class.java)
                intent.putExtra("comingFromFCM", true)
                if (updateFrequency != null) {
                    intent.putExtra("realtimeUpdateFrequency", updateFrequency)
                }
                // From Android O on, a service started from the background has to be started with
                // startForegroundService and must then call startForeground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else
                    startService(intent)
            } else if (message.data["realTimeTrack"] == "false" && isRealTimeModeOn()) {
                Log.e(TAG, "Kill track service")
                val track = Intent(this, TrackModeService::class.java)
                stopService(track)
            }
            // Returns whatever the realTimeTrack value was, so the keys below it never run
            // together with realTimeTrack.
            return
        }

        // The check needs a signed-in user, and the result arrives later in the listener, after
        // this handler has already returned.
        if (message.data[Constants.disableAllFunctionalityOfFreeUsers] != null) {
            // disabling functionality for non-premium users after the allowed number of days

            val UID = FirebaseAuth.getInstance().uid
            if (UID != null) {
                val firstLoginPath = FirebaseDatabase.getInstance().reference.child("UsersInfo")
                        .child(UID).child("timeInfoUpdated").child("timeStamp")
                firstLoginPath.addListenerForSingleValueEvent(object : ValueEventListener {
                    // On a failed or cancelled read nothing is stored, so the flag keeps its
                    // previous value.
                    override fun onCancelled(p0: DatabaseError) {
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.exists()) {
                            val timeWhenUserFirstOpenedThisApp = snapshot.getValue(Long::class.java)
                            if (timeWhenUserFirstOpenedThisApp != null) {
                                val interval = System.currentTimeMillis() - timeWhenUserFirstOpenedThisApp
                                // Long division by 86_400_000 ms drops partial days. A first open
                                // 31.9 days ago gives days = 31.
                                val days = interval / (3600000 * 24)
                                // maxDays comes from the "days" key, or 30 when it is absent.
                                // Because the test is strictly greater, 30 full days does not
                                // trigger but 31 does. When the limit is not exceeded the stored
                                // flag is left untouched.
                                val maxDays = message.data["days"]?.toInt() ?: 30
                                Log.e(TAG, "Days are $days")
                                Log.e(TAG, "Interval is $interval")
                                Log.e(TAG, "maxDays are $maxDays")
                                if (days > maxDays) {
                                    setDisabilityStat(message)
                                }
                            }
                        }
                    }

                })
            }
            return
        }
        // Schedules the job and returns, so the keys below are skipped.
        if (message.data["updateLocation"] != null) {
            // Update location
            UserValidation.scheduleNotificationJob(this)
            return
        }
        if (message.data["batteryOptimization"] != null) {
            // Show samsung battery optimization screen
            val intent = Intent(this, SamsungSupport::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        if (message.data["batteryOptimizationX"] != null) {
            // Show xiaomi battery optimization screen
            val intent = Intent(this, XiaomiSupport::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        if (message.data["instantUpdate"] != null) {
            // Update location
            UserValidation.scheduleNotificationJob(this, 30)
            return
        }
        if (message.data["webLink"] != null) {
            // Posts the link notification, and the return keeps the final notification branch from
            // posting a second one.
            showLinkNotification(message.data)
            return
        }
        if (message.data["PremiumOffers"] != null)
            // No return follows, so the final branch below can also post a notification for the
            // same message.
            showPurchaseScreen(message.data)

        // A message carrying minimumUpdateTimeInMinutes only updates settings and never posts a
        // notification. spaceType must be an integer string when notifType is "space".
        if (message.data["minimumUpdateTimeInMinutes"] != null) {
            setupLocationUpdateParameters(message.data)
        } else if (message.data["notifType"] == "space") {
            if (message.data["spaceType"]?.toInt() == 5) // type 5 is place Alerts
                managePlaceAlertsNotification(message.data)
            else
                showFullscreenNotification(message.data)
        } else {
            // The notification payload is only seen here when the message reaches
            // onMessageReceived. For messages that carry one, that happens while the app is in the
            // foreground.
            val notf = message.notification
            if (notf?.title != null) {
                val title = notf.title
                val body = notf.body

                showNotification(title, body, message.data)
            }
        }
    }

    /**
     * Looks for TrackModeService by class name among running services. From Android O on,
     * getRunningServices returns only the caller's own services, which is enough because
     * TrackModeService belongs to this app.
     */
    private fun isRealTimeModeOn(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackModeService::class.java.name == service.service.className) {
                Log.d(TAG, "The real time tracking Service is running, standby!")
                return true
            }
        }
        return false
    }

    /**
     * Stores true only when the message value is "true" and the user is not premium. A premium
     * user, or any other value, stores false.
     */
    private fun setDisabilityStat(message: RemoteMessage) {
        if (message.data[Constants.disableAllFunctionalityOfFreeUsers] == "true") {
            if (!Utils.premiumUser()) {
                Utils.getPrefs().edit().putBoolean(Constants.disableAllFunctionalityOfFreeUsers, true).apply()
            } else {
                Utils.getPrefs().edit().putBoolean(Constants.disableAllFunctionalityOfFreeUsers, false).apply()
            }
        } else {
            Utils.getPrefs().edit().putBoolean(Constants.disableAllFunctionalityOfFreeUsers, false).apply()
        }
    }

    /**
     * Premium users get only the Premium-suffixed keys written, and other users only the plain
     * keys. The set that does not apply keeps whatever it held before. Each value must be an
     * integer string, and allFreshLocationHistoryFetchForAll is written for everyone.
     */
    private fun setupLocationUpdateParameters(data: MutableMap<String, String>) {

        /*
        Premium user update settings first
        */

        if (Utils.premiumUser()) {
            if (data["minimumUpdateTimeInMinutesPremium"] != null) {
                val minimumUpdateTimeInMinutesPremium = data["minimumUpdateTimeInMinutesPremium"]?.toInt()
                if (minimumUpdateTimeInMinutesPremium != null) {
                    Utils.getPrefs().edit().putInt("minimumUpdateTimeInMinutesPremium", minimumUpdateTimeInMinutesPremium).apply()
                }
            }
            if (data["minimumDistanceToUpdateLocationPremium"] != null) {
                val minimumDistanceToUpdateLocationPremium = data["minimumDistanceToUpdateLocationPremium"]?.toInt()
                if (minimumDistanceToUpdateLocationPremium != null) {
                    Utils.getPrefs().edit().putInt("minimumDistanceToUpdateLocationPremium", minimumDistanceToUpdateLocationPremium).apply()
                }
            }
            if (data["drivingMinimumUpdateTimeInSecondsPremium"] != null) {
                val drivingMinimumUpdateTimeInSecondsPremium = data["drivingMinimumUpdateTimeInSecondsPremium"]?.toInt()
                if (drivingMinimumUpdateTimeInSecondsPremium != null) {
                    Utils.getPrefs().edit().putInt("drivingMinimumUpdateTimeInSecondsPremium", drivingMinimumUpdateTimeInSecondsPremium).apply()
                }
            }
        }

        /*
        Universal update settings
        */

        else {
            if (data["minimumUpdateTimeInMinutes"] != null) {
                val minimumUpdateTimeInMinutes = data["minimumUpdateTimeInMinutes"]?.toInt()
                if (minimumUpdateTimeInMinutes != null) {
                    Utils.getPrefs().edit().putInt("minimumUpdateTimeInMinutes", minimumUpdateTimeInMinutes).apply()
                }
            }
            if (data["minimumDistanceToUpdateLocation"] != null) {
                val minimumDistanceToUpdateLocation = data["minimumDistanceToUpdateLocation"]?.toInt()
                if (minimumDistanceToUpdateLocation != null) {
                    Utils.getPrefs().edit().putInt("minimumDistanceToUpdateLocation", minimumDistanceToUpdateLocation).apply()
                }
            }
            if (data["drivingMinimumUpdateTimeInSeconds"] != null) {
                val drivingMinimumUpdateTimeInSeconds = data["drivingMinimumUpdateTimeInSeconds"]?.toInt()
                if (drivingMinimumUpdateTimeInSeconds != null) {
                    Utils.getPrefs().edit().putInt("drivingMinimumUpdateTimeInSeconds", drivingMinimumUpdateTimeInSeconds).apply()
                }
            }
        }
        if (data["allFreshLocationHistoryFetchForAll"] != null) {
            val onOrOff = data["allFreshLocationHistoryFetchForAll"]?.toBoolean()
            if (onOrOff != null)
                Utils.getPrefs().edit().putBoolean("allFreshLocationHistoryFetchForAll", onOrOff).apply()
        }
    }

    /**
     * Tapping opens BrowsingActivity with the URL in the "link" extra. FLAG_ONE_SHOT lets the
     * PendingIntent fire only once. Id 485 is shared with showPurchaseScreen, so a link
     * notification and a purchase notification replace each other.
     */
    private fun showLinkNotification(message: MutableMap<String, String>) {
        val url = message["webLink"]
        Log.e(TAG, "The link is $url")

        val intent = Intent(this, BrowsingActivity::class.java).apply {
            putExtra("link", url)
        }

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // Once channel "45" exists, creating it again updates its name and description but cannot
        // raise its importance or change its sound. The importance and sound given by whichever
        // helper first created the channel therefore stay in force.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel("45", name, importance)
            mChannel.description = description
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val notificationBuilder = NotificationCompat.Builder(this, "45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(message["title"])
                .setContentText(message["body"])
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // notificationId is a unique int for each notification that you must define
        val notification = notificationBuilder.build()
        notificationManager.notify(485, notification)
    }

    /**
     * Forwards body, title, img and timestamp to PlacesList. FLAG_UPDATE_CURRENT puts the newest
     * extras into any matching existing PendingIntent. Unlike the other helpers, this notification
     * is not auto-cancelled when tapped.
     */
    private fun managePlaceAlertsNotification(data: MutableMap<String, String>) {
        val intent = Intent(this, PlacesList::class.java)
        intent.putExtra("body", data["body"])
        intent.putExtra("title", data["title"])
        intent.putExtra("img", data["img"])
        intent.putExtra("timestamp", data["timestamp"])

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("45", name, importance)
            mChannel.description = description
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val notificationBuilder = NotificationCompat.Builder(this, "45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(data["title"])
                .setContentText(data["body"])
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // notificationId is a unique int for each notification that you must define
        val notification = notificationBuilder.build()
        // Id 48 is shared with the full-screen and chat notifications, so each replaces the
        // others.
        notificationManager.notify(48, notification)

    }

    /**
     * The "idNumber" value is passed on as the "geofenceId" extra, and the same PendingIntent is
     * both the tap action and, when enabled, the full-screen intent.
     */
    private fun showFullscreenNotification(data: MutableMap<String, String>) {

        //////////////////////////////////////////////// full screen pending intent ///////////////////////////////////////////
        val fullScreenIntent = Intent(this, FullScreenActivity::class.java)
        fullScreenIntent.putExtra("body", data["body"])
        fullScreenIntent.putExtra("title", data["title"])
        fullScreenIntent.putExtra("img", data["img"])
        fullScreenIntent.putExtra("timestamp", data["timestamp"])
        fullScreenIntent.putExtra("geofenceId", data["idNumber"])
        fullScreenIntent.putExtra("uid", data["uid"])
        fullScreenIntent.putExtra("spaceType", data["spaceType"])
        val pendingFS = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        /////////////////////////////////// ends here ///////////////////////////////////////////////////////////////////////////


        val soundUri = Uri.parse("android.resource://$packageName/" + R.raw.ringtone)

        // The custom ringtone is set on the channel because from Android O on the channel sound
        // takes over from the builder's setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("45", name, importance)
            mChannel.description = description
            mChannel.setSound(soundUri, AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build())
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, "45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(data["title"])
                .setContentText(data["body"])
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingFS)
                .setAutoCancel(true)

        // When the preference is on, a separate builder with a full-screen intent is used. It has
        // no content intent and no auto-cancel; otherwise the tap-only builder above is posted.
        val notificationBuilderWithFullScreen = if (Utils.getBoolFromPrefs("showFullScreenNotification")) {
            NotificationCompat.Builder(this, "45")
                    .setSmallIcon(R.drawable.notif)
                    .setContentTitle(data["title"])
                    .setSound(soundUri)
                    .setContentText(data["body"])
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setFullScreenIntent(pendingFS, true)
        } else {
            notificationBuilder
        }

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        val notification = notificationBuilderWithFullScreen.build()
        notificationManager.notify(48, notification)
    }

    /**
     * Only the title and body are taken from data; PremiumPurchases opens with no extras.
     */
    private fun showPurchaseScreen(data: MutableMap<String, String>) {
        val purchaseIntent = Intent(this, PremiumPurchases::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, purchaseIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel("45", name, importance)
            mChannel.description = description
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val notificationBuilder = NotificationCompat.Builder(this, "45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(data["title"])
                .setContentText(data["body"])
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // notificationId is a unique int for each notification that you must define
        val notification = notificationBuilder.build()
        notificationManager.notify(485, notification)
    }

    /**
     * Chooses where a tap leads from the data map: group or direct chat fields, or MainActivity
     * when no chat uid is present. From Android O on, the channel supplies the custom ringtone;
     * before O, the builder's default notification sound applies.
     */
    @Suppress("SameParameterValue")
    private fun showNotification(title: String?, body: String?, data: MutableMap<String, String>) {
        Log.e(TAG, "Show notification called")
        val context = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Alerts, Messages, check-ins, etc"
            val description = "Notifications about alerts, messages, check-ins and more"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("45", name, importance)

            val alarmSound = Uri.parse("android.resource://$packageName/" + R.raw.ringtone)

            mChannel.description = description
            mChannel.setSound(alarmSound, AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build())
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(context, "45")
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setVibrate(LongArray(0))

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setAutoCancel(true)


        // Only the top activity of the first running task is inspected. On current Android,
        // getRunningTasks returns the caller's own tasks, which is enough to tell whether
        // ChatFullScreen is in front.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val cn = am.getRunningTasks(1).firstOrNull()?.topActivity

        val className = cn?.className

        // Only the exact value "yes" selects the group fields; any other value, or none, uses the
        // sendTo fields.
        val isAGroup: String? = data["isAGroup"]
        var chatUid: String?
        var chatName: String?

        if (isAGroup != null && isAGroup == "yes") {
            chatName = data["groupName"]
            chatUid = data["groupUid"]
        } else {
            chatName = data["sendToName"]
            chatUid = data["sendToUid"]
        }
        val comingFromCloud = data["comingFromCloud"]

        // Without a chat uid the notification opens MainActivity. CLEAR_TOP and SINGLE_TOP reuse
        // an existing instance instead of stacking a new one.
        if (chatUid == null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val fullScreenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true)
            notificationBuilder.setContentIntent(fullScreenPendingIntent)
            val notificationManager = NotificationManagerCompat.from(context)
            // notificationId is a unique int for each notification that you must define
            val notification = notificationBuilder.build()
            notificationManager.notify(48, notification)
        } else {
            // When ChatFullScreen is not in front, the notification opens it with the chat uid,
            // name, group flag and comingFromCloud extras.
            if (className != chatScreenName) {
                val intent = Intent(context, ChatFullScreen::class.java)
                intent.putExtra(Constants.sendToUid, chatUid)
                intent.putExtra(Constants.sendToName, chatName)
                intent.putExtra(Constants.isAGroup, isAGroup)
                intent.putExtra("comingFromCloud", comingFromCloud)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                val fullScreenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true)
                notificationBuilder.setContentIntent(fullScreenPendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // notificationId is a unique int for each notification that you must define
                val notification = notificationBuilder.build()
                notificationManager.notify(48, notification)
            } else {
                // When the chat screen is already in front, the notification is still posted, but
                // with no content or full-screen intent attached.
                val notificationManager = NotificationManagerCompat.from(context)
                // notificationId is a unique int for each notification that you must define
                val notification = notificationBuilder.build()
                notificationManager.notify(48, notification)
            }
        }
    }

    companion object {
        private val TAG = FMS::class.java.simpleName
        /**
         * Compared with the top activity's fully qualified class name in showNotification, so it
         * must be kept equal to ChatFullScreen's real name if that class is renamed or moved.
         */
        private const val chatScreenName = "com.norvano.family360.activities.ChatFullScreen"
    }
}
