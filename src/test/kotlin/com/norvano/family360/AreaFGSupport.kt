/*
 * Builds history data in the short-key form the server stores. It also reads the map from a
 * SupportMapFragment, taps it, captures pushes sent to a topic, and runs queued
 * FetchAddressForHistoryIntentService lookups synchronously. pushesTo swaps FMS for PushRecorder
 * in the package manager for the rest of the test, so messages to this process land in
 * PushRecorder.received.
 */
package com.norvano.family360

import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvano.family360.services.FetchAddressForHistoryIntentService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** History points, maps and addresses for the history and tracking tests. */
object AreaFGSupport {
    /** A history point as the server stores it under dateHistory (ModelHistory's short keys). */
    @JvmStatic fun point(time: Long, lat: Double, lng: Double, till: Long = 0L, speed: Double = 0.0) =
        mapOf("c" to "Main Street", "t" to mapOf("timeStamp" to time), "a" to "10", "l" to lng.toString(), "m" to lat.toString(),
            "s" to speed, "u" to till)

    /** A day of history for uid: userLocationHistory/<uid>/dates/<date> and dateHistory/<date>/<n>. */
    @JvmStatic fun history(uid: String, date: String, vararg points: Map<String, Any?>) {
        // Marks the date as having history.
        TestSupport.write("userLocationHistory/$uid/dates/$date", date)
        // Points are keyed p0, p1, … in argument order, so two points become {p0, p1}.
        TestSupport.write("userLocationHistory/$uid/dateHistory/$date", points.withIndex().associate { "p${it.index}" to it.value })
    }

    /** Idles the main looper until done() holds; Room, coroutines and address lookups work on other threads. */
    @JvmStatic fun settle(done: () -> Boolean): Boolean = TestSupport.settle(done)

    /** The map of the activity's map fragment (the stand-in hands the same instance to every caller). */
    @JvmStatic fun map(activity: Activity, id: Int = R.id.map): GoogleMap {
        // The callback runs only once the looper idles, and map!! throws if the fragment never
        // handed over its map.
        var map: GoogleMap? = null
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        TestSupport.idle()
        return map!!
    }

    /** A finger tap on the middle of the activity's map view, just above the centre (where a centred marker's pin is). */
    @JvmStatic fun tapMapCentre(activity: Activity, id: Int = R.id.map) {
        val view = (activity as FragmentActivity).supportFragmentManager.findFragmentById(id)!!.requireView()
        val x = view.width / 2f
        // Moves 10 dp up from the centre. On the xhdpi screen the tests use, density 2 gives 20
        // pixels above height/2.
        val y = view.height / 2f - 10 * view.resources.displayMetrics.density
        // A down and an up at the same point and time make a tap.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        TestSupport.idle()
    }

    /**
     * Pushes sent from now on to topic (a member's uid) as the member's device gets them: this process subscribes to the
     * topic and a recorder takes the messages in place of the app's own FMS (that device runs its own app).
     */
    @JvmStatic fun pushesTo(topic: String): List<Map<String, String>> {
        val app = RuntimeEnvironment.getApplication()
        val recorder = ComponentName(app, PushRecorder::class.java)
        // Removing FMS before adding the recorder with the messaging action leaves the recorder as
        // the only service that takes the messages.
        shadowOf(app.packageManager).removeService(ComponentName(app, FMS::class.java))
        shadowOf(app.packageManager).addServiceIfNotPresent(recorder)
        shadowOf(app.packageManager).addIntentFilterForService(recorder, IntentFilter("com.google.firebase.MESSAGING_EVENT"))
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
        // Clears messages from earlier calls. The list returned is the live synchronized list, so
        // later pushes appear in it.
        PushRecorder.received.clear()
        return PushRecorder.received
    }

    class PushRecorder : FirebaseMessagingService() {
        override fun onMessageReceived(message: RemoteMessage) { received.add(message.data) }
        /**
         * Held in the companion because the service instance is created by the framework, not the
         * test. It is synchronized for access from other threads.
         */
        companion object { val received: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(ArrayList()) }
    }

    /** Runs every address lookup the screens asked FetchAddressForHistoryIntentService for, as Android would. */
    @JvmStatic fun runAddressLookups() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Consumes every recorded service start. Starts of other services are dropped, not put
            // back.
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == FetchAddressForHistoryIntentService::class.java.name)
                // handleIntent runs the lookup on this thread, so it finishes before the loop
                // continues.
                Robolectric.buildIntentService(FetchAddressForHistoryIntentService::class.java, intent).create().handleIntent()
        }
        TestSupport.idle()
    }
}
