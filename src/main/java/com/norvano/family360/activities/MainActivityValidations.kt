/*
 * Does each check through a database listener for MainActivity. The user-info and circle checks
 * are one-shot reads. Premium, version and news use continuous listeners whose references go back
 * to the caller. The selected-circle child listener is also tracked here, so a new selection
 * replaces the old one. updateDialog is kept so repeated version events show at most one dialog at
 * a time.
 */
package com.norvano.family360.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLatestVersion
import com.norvano.family360.dataModels.ModelNews
import com.norvano.family360.dataModels.ModelSubscription
import com.norvano.family360.databinding.MainScreenBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

/**
 * The main screen's checks against the database: user info, premium, update and news, and the
 * selected circle. Listeners handed back to MainActivity are removed there in onStop.
 */
class MainActivityValidations(private val activity: MainActivity, private val binding: MainScreenBinding) {
    /**
     * The last update dialog shown, checked before another is shown.
     */
    private var updateDialog: AlertDialog? = null
    /**
     * The child listener from the last updateSelectedCircle call, removed before the next one is
     * added.
     */
    private var selectedCircleRef: DatabaseReference? = null
    private var selectedCircleListener: ChildEventListener? = null

    /** A signed-in user without UsersInfo/<uid> has not finished setup: ReceivedUserInfo. */
    fun isUserInfoAbsent(uid: String?) {
        uid ?: return
        References.getUrl(References.usersInfo(uid)).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Checking isFinishing stops a late response from starting setup after the
                // activity has closed.
                if (!snapshot.exists() && !activity.isFinishing) {
                    activity.startActivity(Intent(activity, ReceivedUserInfo::class.java))
                    activity.finish()
                }
            }

            // A cancelled read does nothing, so only a confirmed missing record redirects.
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /**
     * Premium (privatePrefs subscribed<uid>, read by Utils.premiumUser) only while
     * subscriptions/<uid> holds an expiry time (expiryTime/updateTimeStamp, ms) still to come; a
     * missing or unreadable record is not premium. The FCM markPremium flag is kept apart.
     */
    fun queryPremium(): ValueEventListener? {
        // Without a uid nothing is written and null is returned, so the caller has no listener to
        // remove.
        val uid = Constants.uid ?: return null
        val ref = References.getUrl(References.getSubscription(uid))
        return Presenter.taskForContinuousData(ref, ModelSubscription::class.java) { subscription, _ ->
            val expiry = (subscription?.expiryTime?.get("updateTimeStamp") as? Number)?.toLong() ?: 0L
            val premium = expiry > System.currentTimeMillis()
            activity.getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.subscribed + uid, premium).apply()
        }
    }

    /** Listens on latestVersion (ModelLatestVersion) and on the news node; hands back both pairs. */
    fun checkIfUpdateAvailable(
        completion: (DatabaseReference?, ValueEventListener?, DatabaseReference?, ValueEventListener?) -> Unit
    ) {
        val updateRef = References.getUrl("latestVersion")
        val updateListener = Presenter.taskForContinuousData(updateRef, ModelLatestVersion::class.java) { latest, _ ->
            val current = Utils.currentVersionCode().toLong()
            // With current version 40 and latest 41, specificFor 0 prompts everyone and
            // specificFor 40 prompts only version 40. isForPremium limits the prompt to premium
            // users.
            if (latest != null && latest.versionCode > current &&
                (latest.specificFor == 0L || latest.specificFor == current) &&
                (!latest.isForPremium || Utils.premiumUser())
            ) showUpdateDialog(latest.isImportantUpdate)
        }
        val newsRef = References.getUrl(Constants.newsReference)
        // Each change to the news node shows a new indefinite snackbar; a missing message shows
        // nothing.
        val newsListener = Presenter.taskForContinuousData(newsRef, ModelNews::class.java) { news, _ ->
            news?.message?.let { message ->
                val snackbar = Snackbar.make(binding.frameContainer, message, Snackbar.LENGTH_INDEFINITE)
                // The action appears only when a link is present.
                news.link?.let { link -> snackbar.setAction("More") { UserValidation.openLink(activity, link) } }
                snackbar.show()
            }
        }
        completion(updateRef, updateListener, newsRef, newsListener)
    }

    /** An important update cannot be put off. */
    private fun showUpdateDialog(important: Boolean) {
        // Only one dialog at a time: a version event while one is showing is dropped.
        if (updateDialog?.isShowing == true || activity.isFinishing) return
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_available)
            .setMessage(R.string.update_message)
            .setCancelable(!important)
            .setPositiveButton(R.string.update_now, null)
        if (!important) builder.setNegativeButton(R.string.later, null)
        updateDialog = builder.show()
        updateDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(MainActivity.UpdateNow(activity))
    }

    /** Marks circleId as the user's selected circle in groupsOwnedByUsers/<uid> (drawer check icons). */
    fun updateSelectedCircle(circleId: String, completion: (DatabaseReference?, ChildEventListener?) -> Unit) {
        // The previous listener is removed first, so an older selection stops rewriting the flags.
        selectedCircleListener?.let { selectedCircleRef?.removeEventListener(it) }
        val ref = References.getUrl(References.groupsOwnedByUsers(Utils.getUid()))
        val listener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                // Fires for each existing circle when attached and for each circle added later.
                // Only the chosen key gets true: with circles a and b, selecting b writes a=false
                // and b=true.
                snapshot.ref.child("selectedByUser").setValue(snapshot.key == circleId)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        ref.addChildEventListener(listener)
        selectedCircleRef = ref
        selectedCircleListener = listener
        completion(ref, listener)
    }

    /** With no selected circle (left or removed), selects the user's first circle, or asks to create or join one. */
    fun checkIfCircleInit() {
        // Acts only when no circle is selected; otherwise it returns at once.
        if (Utils.currentSelectedCircle() != null) return
        val uid = FirebaseAuth.getInstance().uid ?: return
        References.getUrl(References.groupsOwnedByUsers(uid)).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The first child in the snapshot's order, which is key order when no ordering is
                // requested.
                val first = snapshot.children.firstOrNull()
                val key = first?.key
                if (key == null) {
                    // With no circles at all, it asks the user to create or join one, and this
                    // activity stays open underneath.
                    activity.startActivity(Intent(activity, CreateOrJoinCircle::class.java))
                } else {
                    // A missing or non-string groupName saves null as the name; the key is still
                    // selected.
                    Utils.saveSelectedCircleToPrefs((first.value as? Map<*, *>)?.get("groupName") as? String, key)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
