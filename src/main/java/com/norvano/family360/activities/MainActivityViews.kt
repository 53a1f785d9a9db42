package com.norvano.family360.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.databinding.MainScreenBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import java.util.concurrent.TimeUnit

/**
 * The main screen's views: drawer and its menu, FAB menu, unread badges, the one-time hint and
 * the progress overlay. Badge listeners stay attached until removeConnectionListener (onStop).
 */
class MainActivityViews(private val binding: MainScreenBinding, private val activity: MainActivity) {
    companion object {
        // The one account that CircleSettings also lets remove members of any circle.
        private const val APP_ADMIN_UID = "0AcOUT8GA2ac3baes2fp9REmKTu1"
    }

    private val listeners = ArrayList<Triple<String, DatabaseReference, ValueEventListener>>()
    private var trialRunning = false

    fun showProgress() {
        binding.progressBarHolder.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.progressBarHolder.visibility = View.GONE
    }

    fun setUpNavigation(activity: MainActivity) {
        binding.navView.setNavigationItemSelectedListener(activity)
        binding.navi.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
    }

    /** The admin item is only for the app's admin account. */
    fun hideItem() {
        binding.navView.menu.findItem(R.id.nav_admin)?.isVisible =
            FirebaseAuth.getInstance().uid == APP_ADMIN_UID
    }

    /** bar is not shown: every item opens another screen. */
    fun setNavigation(item: MenuItem, bar: ProgressBar?) {
        val intent = when (item.itemId) {
            R.id.nav_profile -> Intent(activity, ProfileAndCircleSettings::class.java)
            R.id.nav_circle_settings -> Intent(activity, CircleSettings::class.java)
                .putExtra("selectedCircle", Utils.currentSelectedCircle())
            R.id.nav_places -> Intent(activity, PlacesList::class.java)
            R.id.nav_overspeed -> Intent(activity, SpeedLimitSetter::class.java)
            R.id.nav_messages -> Intent(activity, MessagesListActivity::class.java)
            R.id.nav_join_circle -> Intent(activity, JoinCircle::class.java)
            R.id.nav_create_circle -> Intent(activity, CreateOrJoinCircle::class.java)
            R.id.nav_settings -> Intent(activity, Settings::class.java)
            R.id.nav_free_trial -> Intent(activity,
                if (trialRunning) StartLimitedTrial::class.java else PremiumPurchases::class.java)
            R.id.nav_admin -> Intent(activity, AdminScreen::class.java)
            else -> null
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        intent?.let { activity.startActivity(it) }
    }

    /** Free users see the trial's days left (opens the trial screen) or an offer of premium. */
    fun setupFreeTrialItemInNavigation() {
        val item = binding.navView.menu.findItem(R.id.nav_free_trial) ?: return
        val timeLeft = Utils.getLongValue("freeTrialCountdownStartTime") - System.currentTimeMillis()
        trialRunning = timeLeft > 0
        item.isVisible = !Utils.premiumUser()
        item.title = if (trialRunning)
            activity.getString(R.string.free_trial_days_left, TimeUnit.MILLISECONDS.toDays(timeLeft))
        else activity.getString(R.string.get_premium)
    }

    /** A one-time hint on the map's settings and SOS buttons; ends the walkthrough. */
    fun setShowcaseView(settings: ImageButton?, sos: ImageButton?, showing: Boolean, callback: (Boolean) -> Unit) {
        if (showing || settings == null || sos == null || Utils.getBoolFromPrefs("walkThroughCompleted")) return
        callback(true)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.showcase_title)
            .setMessage(R.string.showcase_message)
            .setPositiveButton(R.string.okay, null)
            .setOnDismissListener {
                Utils.setWalkThroughCompleted(true)
                callback(false)
            }
            .show()
    }

    fun setupFABMenu(activity: MainActivity) {
        binding.addMembers.setOnClickListener {
            open(Intent(activity, showCircleInfo::class.java).putExtra("circlePushId", Utils.currentSelectedCircle()))
        }
        binding.joinCircle.setOnClickListener { open(Intent(activity, JoinCircle::class.java)) }
        binding.managePlaces.setOnClickListener { open(Intent(activity, PlacesList::class.java)) }
        binding.settingsFab.setOnClickListener {
            open(Intent(activity, CircleSettings::class.java).putExtra("selectedCircle", Utils.currentSelectedCircle()))
        }
        binding.checkinFab.setOnClickListener {
            binding.menu.close(true)
            checkIn()
        }
    }

    private fun open(intent: Intent) {
        binding.menu.close(false)
        activity.startActivity(intent)
    }

    /** Posts "checked in at <last address>" to the circle feed, as DrivingForm posts a drive. */
    private fun checkIn() {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val circle = Utils.currentSelectedCircle()
        if (circle == null) {
            Toast.makeText(activity, R.string.join_a_circle_first, Toast.LENGTH_SHORT).show()
            return
        }
        val address = Utils.getStringValue("lastAddress" + user.uid, null) ?: activity.getString(R.string.na)
        val time = HashMap<String, Any>()
        time[Constants.firebase_update_timestamp] = ServerValue.TIMESTAMP
        val space = ModelSpace(user.displayName, user.photoUrl?.toString(),
            activity.getString(R.string.checked_in_at, address), time, user.uid, null, 2)
        FirebaseDatabase.getInstance().reference.child(Constants.firebase_circleSpaces).child(circle).push()
            .setValue(space).addOnSuccessListener {
                Utils.sendToAll(space, circle, false, null, null)
                Toast.makeText(activity, R.string.checked_in, Toast.LENGTH_SHORT).show()
            }
    }

    /** Once per install, as ReceivedUserInfo does for new users. */
    fun setAsUpdatedUser(uid: String?) {
        if (uid == null || Utils.getBoolFromPrefs(Constants.isSetAsUpdatedUser)) return
        FirebaseDatabase.getInstance().reference.child(Constants.updatedUsersList).child(uid).setValue("0")
            .addOnSuccessListener { Utils.putValue(Constants.isSetAsUpdatedUser, true) }
        FirebaseMessaging.getInstance().subscribeToTopic(uid)
    }

    /** Bell: entries under notificationsCount/<uid> and notificationsCount/<circle>/<uid>. */
    fun updateNotificationCount(uid: String?) {
        uid ?: return
        val paths = listOfNotNull(References.notificationsCount(uid),
            Utils.currentSelectedCircle()?.let { References.notificationCount(it, uid) })
        showCount("notifications", paths, binding.badge, false) { Utils.getBoolFromPrefs("showUnreadNotification") }
    }

    /** Chat: the unread counts of every conversation under unreadMessages/<uid>. */
    fun updateMessageCount(uid: String?) {
        uid ?: return
        showCount("messages", listOf(References.unreadMessages(uid)), binding.chatBadge, true) { false }
    }

    private fun count(snapshot: DataSnapshot): Int =
        (snapshot.value as? Number)?.toInt() ?: snapshot.childrenCount.toInt()

    private fun showCount(key: String, paths: List<String>, badge: TextView, perChild: Boolean, flag: () -> Boolean) {
        removeListeners(key)
        val counts = IntArray(paths.size)
        paths.forEachIndexed { i, path ->
            val ref = References.getUrl(path)
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    counts[i] = if (perChild) snapshot.children.sumOf { count(it) } else count(snapshot)
                    val total = counts.sum()
                    badge.text = if (total > 0) total.toString() else ""
                    // While the subtitle shows, the chat button is the circle's refresh button.
                    badge.visibility = if ((total > 0 || flag()) &&
                        (badge != binding.chatBadge || binding.subTitile.visibility != View.VISIBLE)) View.VISIBLE else View.GONE
                }

                override fun onCancelled(error: DatabaseError) {}
            }
            ref.addValueEventListener(listener)
            listeners.add(Triple(key, ref, listener))
        }
    }

    private fun removeListeners(key: String?) {
        listeners.filter { key == null || it.first == key }.forEach {
            it.second.removeEventListener(it.third)
            listeners.remove(it)
        }
    }

    fun removeConnectionListener() {
        removeListeners(null)
    }
}
