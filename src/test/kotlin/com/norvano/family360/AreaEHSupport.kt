/*
 * Helpers for the place and safety tests. They seed a geofence and refresh the places cache, and
 * hand a data message to the app's FMS through FirebaseMessagingService's non-public dispatch.
 * They also press a dialog's positive button and build RecyclerView rows and GPS Location objects.
 * Each action idles the main looper so its callbacks have run before the test reads results.
 */
package com.norvano.family360

import android.content.Context
import android.content.DialogInterface
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvano.family360.other.Refresher
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** What the place and safety tests share. */
object AreaEHSupport {
    @JvmStatic fun ctx(): Context = RuntimeEnvironment.getApplication()

    /** A place as EditMyPlace writes it, and the circle's places cache as Refresher keeps it. */
    @JvmStatic fun place(circle: String, id: String, name: String, lat: Double, lng: Double, creator: String?, icon: Int = 0) {
        // Every place gets radius 150.0 and creatorsName Bob; only the creator uid, the name, the
        // position and the icon vary.
        TestSupport.write("Geofences/$circle/$id", mapOf("placeName" to name, "geofenceId" to id, "latitude" to lat, "longitude" to lng,
            "radius" to 150.0, "creatorsId" to creator, "creatorsName" to "Bob", "iconCode" to icon))
        Refresher.refreshPlacesCache(circle)
        TestSupport.idle()
    }

    /** Hands a data message to FMS as the FCM stand-in does (LocalFcmServer.deliver → dispatch). */
    @JvmStatic fun fcm(data: Map<String, String>) {
        // RemoteMessage's Map-and-Notification constructor is not public, so it is reached by
        // reflection. Passing a null notification makes a pure data message.
        val message = RemoteMessage::class.java.getDeclaredConstructor(Map::class.java, RemoteMessage.Notification::class.java)
            .apply { isAccessible = true }.newInstance(HashMap(data), null)
        FirebaseMessagingService::class.java.getDeclaredMethod("dispatch", Context::class.java, RemoteMessage::class.java)
            .apply { isAccessible = true }.invoke(FMS(), ctx(), message)
        TestSupport.idle()
    }

    /** Answers the dialog on top with its positive button. */
    @JvmStatic fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    /**
     * Works only for positions whose view holder exists, that is, laid-out rows; otherwise !!
     * throws.
     */
    @JvmStatic fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @JvmStatic fun fix(lat: Double, lng: Double, speed: Float = 0f) = Location("gps").apply {
        latitude = lat; longitude = lng; accuracy = 10f; this.speed = speed
    }
}
