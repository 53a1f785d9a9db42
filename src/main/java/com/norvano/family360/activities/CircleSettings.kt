/*
 * Shows the settings screen for the circle whose id arrives in the "selectedCircle" intent extra,
 * and lets the user change the circle's six-digit code, toggle location sharing, remove members,
 * delete the circle or leave it. onCreate reads circleInfo/<id> once through eventListener. That
 * listener fills the header, the code row and the member list, and it binds the bottom button to
 * deletion for the admin or to leaving for anyone else. Every change first reads the current lists
 * with the Presenter GET helpers, then collects database paths and their new values in a map and
 * passes the map to taskForUPDATERequest with baseRef(). selectedCircleId, dialog and reference
 * are shared by all these paths, so onCreate must set them before any listener or click handler
 * runs.
 */
package com.norvano.family360.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.database.FirebaseListAdapter
import com.firebase.ui.database.FirebaseListOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter.taskForContinuousData
import com.norvano.family360.apiClient.Presenter.taskForGETListRequest
import com.norvano.family360.apiClient.Presenter.taskForGETRequest
import com.norvano.family360.apiClient.Presenter.taskForUPDATERequest
import com.norvano.family360.apiClient.References.baseRef
import com.norvano.family360.apiClient.References.getIsAMemberOfCircles
import com.norvano.family360.apiClient.References.getUrl
import com.norvano.family360.apiClient.References.populateMemberList
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale

/**
 * Views and state are filled in onCreate and by the circleInfo listener, and the click handlers
 * and database callbacks read them later, so most fields are nullable and reached with safe calls
 * or !!.
 */
class CircleSettings : AppCompatActivity() {
    var dp: ImageView? = null
    var circleName: TextView? = null
    var createdOn: TextView? = null
    var createdBy: TextView? = null
    var listView: ListView? = null
    var button: Button? = null
    var sharingLocationSwitch: SwitchCompat? = null
    var adapter: FirebaseListAdapter<ModelLocation>? = null
    var changeCircleCode: LinearLayout? = null
    var code: TextView? = null
    /**
     * Assigned in onCreate before any code can call setupRefreshButton, because that method only
     * runs from the circleInfo listener.
     */
    lateinit var refresh: ImageView
    /**
     * Starts empty and is replaced by group.adminUid on each circleInfo read; setUpMembersList
     * compares it with the signed-in uid to decide who sees the remove icons.
     */
    var adminUid: String? = ""
    var selectedCircleId: String? = null
    var dialog: ProgressDialog? = null
    /**
     * The circle's current join code, used as the key under Constants.circleMap; deleteCircle
     * writes null there so the code stops resolving to this circle.
     */
    var circlesUniqueCode: String? = null

    /**
     * One-shot reader of circleInfo/<id>; the refresh button attaches it again after changing the
     * code so the screen shows the new value.
     */
    var eventListener: ValueEventListener? = null
    var reference: DatabaseReference? = null
    /**
     * Set to true once removeUserFromCircle reaches its final write, even before the result is
     * known; onBackPressed then opens MainActivity instead of finishing.
     */
    var goToMainActivity = false
    /**
     * onStop detaches every listener held here from the reference it is keyed by.
     */
    private var refListenerMap = HashMap<DatabaseReference, ValueEventListener>()


    /**
     * Generates the six digit random code
     *
     * @return the six-digit code
     */
    private fun generateCodeForCircle(): String {
        // nextInt(1000000) yields a value from 0 to 999999, so a result such as 42 comes out as
        // "000042" after the zero-padded format below.
        val randomNumber = SecureRandom().nextInt(1000000)
        /* Format to get the six-digit number always in six digits. */
        return String.format("%06d", randomNumber)
    }

    /***
     * Gives the formatted date in the required format.
     *
     * @param millis The timestamp in long.
     * @return The formatted timestamps.
     */
    private fun getDate(millis: Long): String {
        // The Calendar uses Locale.ENGLISH and is set to the given millis, so the pattern below
        // gives two-digit day, two-digit month and four-digit year joined by hyphens.
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = millis
        return DateFormat.format("dd-MM-yyyy", calendar).toString()
    }

    /**
     * Function to initialize and set up the switch value.
     */
    private fun setUpSwitch() {
        // Any value stored at this path marks the circle as one where the user does not share
        // location; null means sharing is on.
        val unsharedPath = "UsersInfo/" + Constants.uid + "/" +
                Constants.unsharingLocationCirclesList +
                "/" + selectedCircleId

        // The switch reads as checked when nothing is stored at unsharedPath. The change listener
        // is attached only after this first value is applied, so setting the initial state does
        // not open the dialog.
        taskForGETRequest(getUrl(unsharedPath), String::class.java) { value, _ ->
            sharingLocationSwitch?.isChecked = value == null

        sharingLocationSwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                // Turning sharing off needs confirmation; the callback's boolean tells whether the
                // user agreed.
                UserValidation.showAlert(
                        this,
                        getString(R.string.disable_location_sharing_title),
                        getString(R.string.disable_location_sharing_message),
                        null,
                        true
                ) { confirmed ->
                    if (confirmed) {
                        // Writing the circle id at unsharedPath marks the circle as unshared in
                        // the same update that edits the membership list.
                        val finalMap: MutableMap<String?, Any?> = HashMap()
                        finalMap[unsharedPath] = selectedCircleId
                        // Reads the user's isAMemberOfCircles list, drops this circle from it and
                        // stores the whole list back under the same path, so while sharing is off
                        // the circle is absent from that list.
                        taskForGETListRequest(getUrl(getIsAMemberOfCircles(Constants.uid)),
                            String::class.java) { list, _ ->
                            if (list.contains(selectedCircleId))
                                list.remove(selectedCircleId)
                            finalMap[getIsAMemberOfCircles(Constants.uid)] = list
                            // After the write, the cached membership list is reloaded so the rest
                            // of the app sees the change.
                            taskForUPDATERequest(
                                baseRef(), finalMap
                            ) { _, _ ->
                                Refresher.refreshIsAMemberOfCirclesList(Constants.uid)
                            }
                        }
                        // The member's own entry in the circle gets ls false, eC 4 and a readable
                        // eM message, so other members can tell that sharing was turned off; this
                        // is a separate write with an empty callback.
                        if (selectedCircleId != null) {
                            val latlngUpdate =
                                HashMap<String, Any>()
                            latlngUpdate[populateMemberList(selectedCircleId!!,
                                Utils.getUid()) + "/ls"] = false
                            latlngUpdate[populateMemberList(selectedCircleId!!,
                                Utils.getUid()) + "/eC"] = 4
                            latlngUpdate[populateMemberList(selectedCircleId!!,
                                Utils.getUid()) + "/eM"] =
                                    getString(R.string.location_sharing_disabled_for_this_circle)
                            taskForUPDATERequest(
                                baseRef(), latlngUpdate
                            ) { _, _ -> }
                        }
                    } else {
                        // Cancelling sets the switch back to checked. That fires this same
                        // listener with isChecked true, so the re-enable branch below runs and
                        // writes the enabled state again.
                        sharingLocationSwitch?.isChecked = true
                    }
                }

            } else {
                // A null at unsharedPath deletes the unshared marker.
                val finalMap: MutableMap<String?, Any?> = HashMap()
                finalMap[unsharedPath] = null
                taskForGETListRequest(getUrl(getIsAMemberOfCircles(Constants.uid)),
                    String::class.java) { list, _ ->
                    if (!list.contains(selectedCircleId))
                        selectedCircleId?.let { list.add(it) }
                    finalMap[getIsAMemberOfCircles(Constants.uid)] = list
                    taskForUPDATERequest(
                        baseRef(), finalMap
                    ) { _, _ ->
                        Refresher.refreshIsAMemberOfCirclesList(Constants.uid)
                    }
                }
                // Reverses the disabled state on the member entry: ls and eM are deleted and eC
                // goes back to 0.
                if (selectedCircleId != null) {
                    val latlngUpdate: MutableMap<String?, Any?> = HashMap()
                    latlngUpdate[populateMemberList(
                            selectedCircleId!!,
                            Utils.getUid()
                    ) + "/ls"] = null
                    latlngUpdate[populateMemberList(
                            selectedCircleId!!,
                            Utils.getUid()
                    ) + "/eC"] = 0
                    latlngUpdate[populateMemberList(selectedCircleId!!,
                        Utils.getUid()) + "/eM"] = null
                    taskForUPDATERequest(
                        baseRef(), latlngUpdate
                    ) { _, _ -> }
                }
            }
        }
        }

    }

    /**
     * Function to set up the refresh button. This refresh button is for
     * selected refreshing of the Six digit unique code.
     */
    private fun setupRefreshButton(previousRandom: String?) {
        // Each circleInfo read calls setupRefreshButton again, which replaces this click handler,
        // so previousRandom is always the code that was read last.
        refresh.setOnClickListener {
            if (selectedCircleId != null && previousRandom != null) {
                // The old code's entry under circleMap is deleted first, so the old code no longer
                // leads to this circle.
                FirebaseDatabase.getInstance().reference.child(Constants.circleMap)
                        .child(previousRandom).setValue(null)

                val newRandom = generateCodeForCircle()
                val circleMap =
                        FirebaseDatabase.getInstance().reference.child(Constants.circleMap)
                val childUpdate = HashMap<String, Any>()
                // The new code becomes a key under circleMap whose value is the circle id.
                childUpdate[newRandom] = selectedCircleId!!
                circleMap.updateChildren(childUpdate)
                val update = HashMap<String, Any>()
                update["randomIdentifier"] = newRandom
                Log.e(TAG, "The reference is $reference")
                // reference points at circleInfo/<id> from onCreate, so this stores the new code
                // on the circle's own record.
                reference!!.updateChildren(update)
                        .addOnSuccessListener {
                    Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT)
                            .show()
                    if (selectedCircleId != null) {
                        // On success, circleInfo is read again with eventListener. That updates
                        // the code text and binds the refresh button to the new code; without it a
                        // second refresh would delete the stale key.
                        reference =
                            FirebaseDatabase.getInstance().reference.child("circleInfo")
                                .child(
                                        selectedCircleId!!
                                )
                        reference!!.addListenerForSingleValueEvent(eventListener!!)
                    }
                }

            }
        }
    }

    /**
     * Function to set up and list the members of the selected circle.
     */
    private fun setUpMembersList(adminUid: String?) {
        if (selectedCircleId != null) {
            val userRef =
                populateMemberList(selectedCircleId!!, "")
            if (userRef != null) {
                // Each child snapshot's raw value is turned into JSON with Gson and parsed back as
                // ModelLocation, instead of being mapped directly by the snapshot.
                val options = FirebaseListOptions.Builder<ModelLocation>()
                    .setQuery(getUrl(userRef)) { Gson().fromJson(Gson().toJson(it.value), ModelLocation::class.java) }
                    .setLayout(R.layout.sample_users_in_circles)
                    .build()

                // Each row shows a member's name and picture, a remove icon for privileged users,
                // and a link to the profile screen on the user's own row.
                adapter = object : FirebaseListAdapter<ModelLocation>(options) {
                    override fun populateView(
                            v: View,
                            model: ModelLocation?,
                            position: Int
                    ) {
                        val name = v.findViewById<TextView>(R.id.name)
                        val image = v.findViewById<ImageView>(R.id.image)
                        // The picture loads only when a URL is present, and is cropped to a
                        // circle; if loading fails, the app logo is shown.
                        if (model != null && model.userImageUrl != null) {
                            Glide.with(image.context)
                                    .applyDefaultRequestOptions(
                                            RequestOptions.circleCropTransform()
                                                    .error(R.drawable.logo_with_background)
                                    )
                                    .load(model.userImageUrl).into(image)
                        }
                        val delete = v.findViewById<ImageView>(R.id.remove)
                        name.text = model?.userName

                        val uid: String? = FirebaseAuth.getInstance().uid
                        /* The circle admin and this fixed account may remove members. */
                        if (uid != null && (uid == adminUid || uid == "0AcOUT8GA2ac3baes2fp9REmKTu1")) {
                            // The icon is made visible only here, so for other users it keeps
                            // whatever visibility the row layout gives it.
                            delete.visibility = View.VISIBLE
                            delete.setOnClickListener {
                                if (model != null) {
                                    showRemoveMemberConfirmation(model)
                                }
                            }
                        }
                        // Tapping a row opens ProfileAndCircleSettings only when the row is the
                        // signed-in user; other rows do nothing.
                        v.setOnClickListener {
                            val currentUid = FirebaseAuth.getInstance().uid
                            if (model?.uid == currentUid) {
                                startActivity(
                                        Intent(
                                                this@CircleSettings,
                                                ProfileAndCircleSettings::class.java
                                        )
                                )
                            }

                        }
                    }
                }
                // Each call builds a new adapter and puts it on the list, and startListening makes
                // it begin loading members; onStart and onStop later resume and pause whichever
                // adapter was set last.
                listView!!.adapter = adapter
                adapter?.startListening()
            }
        }
    }

    /**
     * Function to show the removed confirmation dialog.
     */
    private fun showRemoveMemberConfirmation(
            member: ModelLocation
    ) {
        // Removal starts only after the user confirms; choosing no closes the dialog and does
        // nothing.
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_member))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(
                        android.R.string.yes
                ) { _, _ ->
                    val memberUid: String? = member.uid
                    val text =
                            getString(R.string.removing) + " " + member.userName + " " + getString(
                            R.string.from_circle
                    )
                    // dialog is the ProgressDialog created in onCreate; it is made non-cancellable
                    // so the user cannot leave it while the removal is written.
                    dialog!!.setMessage(text)
                    dialog!!.show()
                    dialog!!.setCancelable(false)
                    // The callback hides the progress dialog and reloads the signed-in user's
                    // membership cache in every case; a toast appears only when an error string
                    // comes back.
                    removeUserFromCircle(memberUid) { _, error ->
                        dialog?.dismiss()
                        Refresher.refreshIsAMemberOfCirclesList(Utils.getUid())
                        if (error != null) {
                            Toast.makeText(
                                    this@CircleSettings,
                                    "Failed to remove the member from circle, try again",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                }.setNegativeButton(android.R.string.no, null).show()
    }

    /**
     * Function shows the confirmation dialog before circle deletion.
     */
    private fun showDeleteConfirmation(group: ModelGroup) {
        // The deletion path starts only after the user answers yes.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.delete_circle_warn))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes) { _, _ ->

                checkConnectionAndProceed(
                        group
                )
            }.setNegativeButton(android.R.string.no, null).show()
    }

    /**
     * Function to checks the connection and proceed with further operations,
     * like deleting the cricle.
     */
    private fun checkConnectionAndProceed(
            group: ModelGroup
    ) {
        // .info/connected holds the client's connection state. The listener stays attached while
        // it reports false, showing a snackbar each time. It removes itself as soon as the
        // connection is true, so deletion starts once and a later reconnect cannot repeat it.
        val connectedRef =
            FirebaseDatabase.getInstance().getReference(".info/connected")
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Comparing with true treats a missing value as not connected.
                val connected =
                        snapshot.getValue(Boolean::class.java) == true
                if (connected) {
                    connectedRef.removeEventListener(this)
                    val text = getString(R.string.deleting_circle)
                    dialog!!.setMessage(text)
                    dialog!!.show()
                    dialog!!.setCancelable(false)
                    deleteCircle()
                } else {
                    showSnackbar()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                showSnackbar()
            }
        })
    }

    /**
     * Function to delete the whole circle.
     */
    private fun deleteCircle() {
        // Reads every member entry of the circle as ModelLocation, so each member's uid can be
        // removed from the circle.
        taskForGETListRequest(getUrl(Constants.populateMemberListNavigation + "/" + selectedCircleId + "/"),
            ModelLocation::class.java) { members, _ ->
            val finalUpdateMap = HashMap<String?, Any?>()
            for (member in members) {
                // Each member removal runs on its own and its result is ignored; the final update
                // below does not wait for these.
                removeUserFromCircle(member?.uid) { _, _ -> }
                // Each member's groupsOwnedByUsers entry for this circle is also cleared in the
                // final map.
                finalUpdateMap["groupsOwnedByUsers/" + member?.uid + "/" + selectedCircleId] =
                        null
            }
            // Then the member node, the circle record and the code mapping are all deleted in one
            // update map.
            finalUpdateMap[Constants.populateMemberListNavigation + "/" + selectedCircleId] =
                    null
            finalUpdateMap["circleInfo/" + selectedCircleId] = null
            finalUpdateMap[Constants.circleMap + "/" + circlesUniqueCode] = null

            taskForUPDATERequest(
                baseRef(), finalUpdateMap
            ) { success, _ ->
                Refresher.refreshIsAMemberOfCirclesList(Utils.getUid())
                // The progress dialog is hidden whether or not the update succeeded.
                dialog?.dismiss()
                if (success) {
                    val editor = Utils.getPrefs().edit()
                    val uid = FirebaseAuth.getInstance().uid
                    // If the deleted circle is the one saved as selected, the saved selection and
                    // its cached name for this uid are cleared, so the app does not reopen a
                    // deleted circle; either way the screen closes.
                    if (selectedCircleId ==
                            Utils.currentSelectedCircle()
                    ) {
                        editor.putString("selectedCircle$uid", null)
                        editor.putString("selectedCircleCachedName$uid", null)
                        editor.apply()
                        finish()
                    } else {
                        finish()
                    }
                } else {
                    // On failure the screen stays open so the user can try again.
                    Toast.makeText(
                            this@CircleSettings,
                            "Failed to delete the circle, try again",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Function to display the leave circle retulated alert.
     */
    private fun showLeaveCircleConfirmation() {
        // Leaving starts only after the user answers yes.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.do_you_want_to_leave_circle))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes) { _, _ ->

                checkConnectionAndProceedLeaving()
            }.setNegativeButton(android.R.string.no, null).show()
    }

    /**
     * Function to checks the connection and initiate for leaving the gropu
     */
    private fun checkConnectionAndProceedLeaving() {
        // Uses the same connection check as deletion: it waits for a true value, shows a snackbar
        // while offline, and detaches itself before it acts.
        val connectedRef =
            FirebaseDatabase.getInstance().getReference(".info/connected")
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected =
                        snapshot.getValue(Boolean::class.java) == true
                if (connected) {
                    connectedRef.removeEventListener(this)
                    val text = getString(R.string.leaving_circle)
                    dialog!!.setMessage(text)
                    dialog!!.show()
                    dialog!!.setCancelable(false)
                    // Removes the signed-in user from the circle; the screen closes only on
                    // success, and an error shows a toast instead.
                    removeUserFromCircle(FirebaseAuth.getInstance().uid) { success, error ->
                        dialog?.dismiss()
                        if (success) {
                            finish()
                        }
                        if (error != null) {
                            Toast.makeText(
                                    this@CircleSettings,
                                    getString(R.string.failed_to_leave_circle),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    showSnackbar()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                showSnackbar()
            }
        })
    }

    /**
     * Function to remove the selected members.
     *
     * @param userUid The uid of the user to be removed from circle.
     */
    private fun removeUserFromCircle(
            userUid: String?, callback: (Boolean, String?) -> Unit
    ) {

        // Builds one update map over three chained reads and writes it once at the end, so all the
        // removal changes go out together after the last read returns.
        val updateMap: MutableMap<String?, Any?> = HashMap()
        // Clears the user's groupsOwnedByUsers entry and their member node for this circle.
        updateMap["groupsOwnedByUsers/$userUid/$selectedCircleId"] =
                null
        updateMap[Constants.populateMemberListNavigation + "/" + selectedCircleId + "/" + userUid] =
                null
        // Stores the circle id under resetSavedCircleIds for the removed user, recording which
        // circle they were taken out of.
        updateMap["resetSavedCircleIds/$userUid"] =
                selectedCircleId

        // The user's membership list is read and written back without this circle; if the circle
        // was not in it, the list is written back unchanged.
        taskForGETListRequest(
            getUrl("UsersInfo/$userUid/isAMemberOfCircles"),
            String::class.java
        ) { updatedList, _ ->
            if (updatedList.contains(selectedCircleId))
                updatedList.remove(selectedCircleId)
            updateMap["UsersInfo/$userUid/isAMemberOfCircles"] = updatedList

            // The circle's groupMembersUID list is written back only when it actually held this
            // uid.
            taskForGETListRequest(
                getUrl("circleInfo/$selectedCircleId/groupMembersUID"),
                String::class.java
            ) { updatedCircleInfoMemberList, _ ->
                if (updatedCircleInfoMemberList.contains(userUid)) {
                    updatedCircleInfoMemberList.remove(userUid)

                    updateMap["circleInfo/$selectedCircleId/groupMembersUID"] =
                        updatedCircleInfoMemberList

                }

                /* Reference set up. */
                val currentCircleRef = getUrl("currentUsersCircle/$userUid")

                /* One read of the member's current circle. */
                taskForGETRequest(
                    getUrl("currentUsersCircle/$userUid"),
                    String::class.java
                ) { currentCircle, _ ->
                    if (currentCircle == selectedCircleId)
                        // currentUsersCircle is cleared only if it points at this circle, so a
                        // member whose current circle is another one keeps it.
                        updateMap["currentUsersCircle/$userUid"] = null

                    println("The update map is $updateMap")
                    goToMainActivity = true
                    // The update's success flag and error are passed straight to the caller's
                    // callback.
                    taskForUPDATERequest(
                        baseRef(), updateMap
                    ) { success, error -> callback(success, error) }
                }
            }
        }

    }

    /**
     * The snackbar is attached to the R.id.rl view of this layout.
     */
    private fun showSnackbar() {
        val snackbar = Snackbar.make(
                findViewById(R.id.rl),
                getString(R.string.unable_to_connect),
                Snackbar.LENGTH_LONG
        )
        snackbar.show()
    }

    /**
     * After a removal has been started, back opens MainActivity; otherwise it just closes this
     * screen.
     */
    override fun onBackPressed() {
        if (goToMainActivity) {
            startActivity(
                    Intent(this, MainActivity::class.java)
            )
        } else {
            finish()
        }
    }

    /** Manipulates view accordingly. */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_settings)
        // Circle id from the intent; setUpSwitch below already uses it before the null check.
        selectedCircleId = intent.getStringExtra("selectedCircle")
        createdOn = findViewById(R.id.usersLocationAddress)
        createdBy = findViewById(R.id.usersWeather)
        sharingLocationSwitch = findViewById(R.id.sharingLocationSwitch)
        dp = findViewById(R.id.circleImageView)
        circleName = findViewById(R.id.robotoBold3)
        changeCircleCode = findViewById(R.id.changeCircleCode)
        code = findViewById(R.id.code)
        refresh = findViewById(R.id.refresh)
        // The refresh icon is shown, but it does nothing until setupRefreshButton binds it after
        // circleInfo loads.
        refresh.visibility = View.VISIBLE
        listView = findViewById(R.id.listview)
        button = findViewById(R.id.button)
        // On API 21 and above, the translucent status bar flag is cleared and the status bar takes
        // the primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.primary)
        }
        // One ProgressDialog is created here and reused for removing, deleting and leaving.
        dialog = ProgressDialog(this)
        setUpSwitch()
        // The add button opens showCircleInfo with the circle id under "circlePushId".
        findViewById<ImageButton>(R.id.add).setOnClickListener {
            if (selectedCircleId != null) {
                val intent = Intent(this, showCircleInfo::class.java)
                intent.putExtra("circlePushId", selectedCircleId)
                startActivity(intent)
            }
        }
        // finish() does not stop onCreate; the code below still runs, and the later null check
        // keeps it from reading circleInfo.
        if (selectedCircleId == null) {
            Toast.makeText(this, "Inconsistent data!", Toast.LENGTH_SHORT).show()
            finish()
        }
        // Runs for each circleInfo read, from onCreate and after a code refresh, and rebinds the
        // header, the code, the refresh button, the member list and the bottom button.
        eventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val group: ModelGroup? = dataSnapshot.getValue(ModelGroup::class.java)
                if (group != null) {
                    // timeStampCreated is a map whose "timeStamp" entry is cast to Long and
                    // formatted with getDate.
                    if (group.timeStampCreated != null) {
                        val text = getString(R.string.created_on,
                                getDate((group.timeStampCreated!!["timeStamp"] as Long?)!!)
                        )
                        createdOn?.text = text
                    }
                    circleName?.text = group.groupName
                    createdBy?.text = getString(R.string.created_by, group.groupOwner)
                    adminUid = group.adminUid
                    // The code row is shown only once circle data has arrived.
                    changeCircleCode?.visibility = View.VISIBLE
                    code?.text = group.randomIdentifier
                    circlesUniqueCode = group.randomIdentifier
                    setupRefreshButton(group.randomIdentifier)
                    setUpMembersList(adminUid)
                    if (adminUid != null) {
                        setUpMembersList(adminUid)
                        val currentUid: String? = FirebaseAuth.getInstance().uid
                        // The admin's button is relabelled and deletes the circle; for everyone
                        // else the button keeps its layout label and leaves the circle.
                        if (currentUid != null && currentUid == group.adminUid) {
                            setUpMembersList(adminUid)
                            button?.text = getString(R.string.delete_circle)
                            button?.setOnClickListener {
                                showDeleteConfirmation(
                                        group
                                )
                            }
                        } else {
                            button?.setOnClickListener {
                                showLeaveCircleConfirmation()
                                Log.e(TAG, "code for leaving circle")
                            }
                        }
                    }
                }
            }

            // A cancelled read is ignored, so the screen keeps its empty views.
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        if (selectedCircleId != null) {
            reference =
                FirebaseDatabase.getInstance().reference.child("circleInfo")
                    .child(
                            selectedCircleId!!
                    )
            // A single-value read, so later changes to circleInfo do not update the screen unless
            // the listener is attached again.
            reference!!.addListenerForSingleValueEvent(eventListener as ValueEventListener)
        }
    }

    /**
     * Detaches eventListener from the current reference when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (eventListener != null) {
            reference?.removeEventListener(eventListener!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // On the first start the adapter is still null because it is built later, when circleInfo
        // arrives; this restarts it after an onStop.
        if (adapter != null) {
            adapter!!.startListening()
        }
    }

    /**
     * Detaches the circleInfo listener and any listeners held in refListenerMap, and pauses the
     * adapter so it stops receiving member updates while the screen is hidden.
     */
    override fun onStop() {
        super.onStop()
        if (eventListener != null) {
            reference?.removeEventListener(eventListener!!)
        }
        for (ref in refListenerMap.keys) {
            val listener = refListenerMap[ref]
            if (listener != null && ref != null)
                ref.removeEventListener(listener)
        }
        if (adapter != null) {
            adapter!!.stopListening()
        }
    }

    companion object {
        /**
         * Tag for this class's Log.e calls.
         */
        private val TAG = CircleSettings::class.java.simpleName
    }
}
