/*
 * Shared helpers for circle, feed and chat tests. They start activities with the caller's intent
 * retargeted to the reified class, write a user's own location record, sign a known account back
 * in and press dialog buttons. Each helper idles the main looper afterwards, so database callbacks
 * have run.
 */
package com.norvano.family360

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** What the circle and feed/chat tests share beyond TestSupport. */
object AreaCDSupport {
    /** Starts a screen with the intent its caller builds, and lets the database answer. */
    inline fun <reified T : Activity> start(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(RuntimeEnvironment.getApplication(), T::class.java))
            .setup().get().also { TestSupport.idle() }

    /** The own location record LocationService keeps at users_location_info/<uid>. */
    fun located(uid: String, name: String) = TestSupport.write(References.usersLocationInfo(uid),
        Utils.shortenLocationJson(ModelLocation(uid, 13.0, 52.0, name, null, hashMapOf("timeStamp" to 1L), 0f, 10f, "80", "Google")))

    /** Signs an account made by TestSupport.signUp in again. */
    fun signIn(name: String) {
        // Uses the signUp default email and password, so it works only for accounts made with
        // those defaults.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("${name.lowercase()}@example.com", "secret1")
        TestSupport.idle()
        // Mirrors signUp by copying the signed-in uid into Constants.uid.
        Constants.uid = FirebaseAuth.getInstance().uid
    }

    /** Presses a button of the dialog shown last (AppCompat/Material or platform). */
    fun answer(which: Int = DialogInterface.BUTTON_POSITIVE) {
        // Both dialog families are handled. Any other dialog, or no dialog, is ignored, and then
        // only the looper idles.
        when (val d = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            is AlertDialog -> d.getButton(which).performClick()
        }
        TestSupport.idle()
    }

    /**
     * Read once, when the object is first used.
     */
    val nav = Constants.populateMemberListNavigation
}
