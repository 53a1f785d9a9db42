/*
 * Sets up a signed-in user with a two-member circle, drives MainActivity under Robolectric, and
 * then exposes its map, member rows, started activities and services, and dialog texts. family()
 * must run before main(), because MainActivity reads the prefs, circle and member records it
 * writes. settle() advances the main looper by one second, so delayed posts such as the 500 ms
 * drawer close run.
 */
package com.norvano.family360

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.other.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Main screen tests: a signed-in family in a circle, and the main screen as the app starts it. */
object AreaBSupport {
    /**
     * Looked up on every access, so it follows the application of the current test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Ann signed in, on a running trial as UserValidation.setTrialScreen records it, in circle c1 "Home" with Bob (u2),
     * both located; GPS on, and location permitted unless [permitted] is false.
     */
    @JvmStatic fun family(permitted: Boolean = true): String {
        val me = TestSupport.signUp("Ann")
        Utils.putValue("start21dayCountdown", true)
        Utils.putValue("showFreeTrialStartScreen", true)
        // The countdown start is set 21 days past now (21 × 86,400,000 ms).
        Utils.putLongValue("freeTrialCountdownStartTime", System.currentTimeMillis() + 21 * 86_400_000L)
        TestSupport.circle("c1", "Home", "ABC123", me, "u2")
        TestSupport.member("c1", me, "Ann", 52.0, 13.0)
        TestSupport.member("c1", "u2", "Bob", 52.01, 13.01)
        // GPS is enabled for every family. Only the permissions depend on permitted.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        return me
    }

    /** MainActivity started with this intent, after its posted work (map ready, 500 ms drawer close, layout) ran. */
    @JvmStatic fun main(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

    /** Waits for work on other threads (address lookups, the FCM endpoint) to show its result. */
    @JvmStatic fun await(done: () -> Boolean): Boolean = TestSupport.settle(done)

    /**
     * Advances the main looper clock by one second and runs everything due within it, including
     * delayed posts.
     */
    @JvmStatic fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * getMapAsync hands the map over through a callback. Idling lets that callback run, and map!!
     * throws if it never did.
     */
    @JvmStatic fun map(a: MainActivity): GoogleMap {
        var map: GoogleMap? = null
        a.findViewById<MapView>(R.id.circle_map).getMapAsync { map = it }
        TestSupport.idle()
        return map!!
    }

    /** The member panel's rows, with the panel pulled up. */
    @JvmStatic fun rows(a: MainActivity): RecyclerView {
        // Expanding the panel and then settling gives the list a layout pass before its children
        // are read.
        a.findViewById<com.sothree.slidinguppanel.SlidingUpPanelLayout>(R.id.sliding_layout).panelState =
            com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED
        settle()
        return a.findViewById(R.id.membersRecyclerView)
    }

    /** The row of the member with this name. */
    @JvmStatic fun row(a: MainActivity, name: String): View =
        (0 until rows(a).childCount).map { rows(a).getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.name_of_member)?.text == name }

    /** The activities started since the last call, in the order they were started. */
    @JvmStatic fun opened(a: android.app.Activity): List<Intent> =
        generateSequence { shadowOf(a).nextStartedActivity }.toList().asReversed()

    /** Class names (or actions) of the activities started since the last call. */
    @JvmStatic fun started(a: android.app.Activity): List<String> = opened(a).map { it.component?.className ?: it.action!! }

    /** The latest dialog (MaterialAlertDialogBuilder gives androidx AlertDialogs) and the texts it shows. */
    @JvmStatic fun dialog(): androidx.appcompat.app.AlertDialog =
        org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    /**
     * Strips the prefix that visibleTexts adds, so "TextView: Bob" becomes "Bob". Entries without
     * ": ", such as content descriptions, stay whole.
     */
    @JvmStatic fun texts(root: View): List<String> = Screens.visibleTexts(root).map { it.substringAfter(": ") }

    /**
     * Consumes every service start recorded on the application. Each intent must name a component,
     * or !! throws.
     */
    @JvmStatic fun services(): List<String> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
}
