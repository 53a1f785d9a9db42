/*
 * Small helpers that start activities, read what they started and search view trees, all through
 * Robolectric shadows. Every start idles the main looper via TestSupport, so first callbacks and
 * posted work have run before the caller looks.
 */
package com.norvano.family360

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start and onboarding test helpers. */
object AreaASupport {
    /** Starts cls as the app does (given intent, or a plain one), runs its first callbacks. */
    @JvmStatic fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { TestSupport.idle() }

    /** Drains the activities started by activity, in order. */
    @JvmStatic fun started(activity: Activity): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Consumes one started intent and returns its class name. It returns null when nothing was
     * started or the intent has no component.
     */
    @JvmStatic fun startedClass(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Depth-first pre-order search: the root is tested before its children, children go in index
     * order, and the first match wins. A non-group view that fails the test gives null.
     */
    @JvmStatic fun find(root: View, test: (View) -> Boolean): View? =
        if (test(root)) root else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /** The view showing text (slide buttons, snackbar texts and actions). */
    @JvmStatic fun text(root: View, text: String): View? = find(root) { it is TextView && it.text.toString() == text }

    /** Whether this process is subscribed to the FCM topic (the messaging stand-in's own check). */
    @JvmStatic fun subscribed(topic: String): Boolean =
        FirebaseMessaging::class.java.getDeclaredMethod("isSubscribed", String::class.java)
            .apply { isAccessible = true }.invoke(FirebaseMessaging.getInstance(), topic) as Boolean
}
