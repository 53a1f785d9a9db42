/*
 * Lets the user join an existing circle with a code typed into the OTP field or taken from shared
 * text, records the membership in Firebase and then opens MainActivity. When the field is
 * completed, the screen waits for the Realtime Database connection flag, shows the progress
 * overlay and passes the code to processEnteredCode. That method resolves the code to a circle id,
 * chains GET requests through Presenter and sends one multi-path update. On success the public
 * overload clears a per-user value, shows a toast and starts MainActivity, while
 * updateSelectedCircle marks the joined circle as the selected one. Listeners are kept in fields
 * so onStop and onDestroy can detach them.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.mukesh.OtpView
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.Utils
import com.norvano.family360.services.GpsService

class JoinCircle : AppCompatActivity() {
    private val TAG = JoinCircle::class.java.simpleName
    var auth: FirebaseAuth? = null
    var copyCircleUIdsArrayList: ArrayList<String>? = null
    private lateinit var enterCode: OtpView
    private var userInfoRef: DatabaseReference? = null
    private var valueEventListener: ValueEventListener? = null
    private var circleRef: DatabaseReference? = null
    /**
     * Copied from fromCreateCircle on each call of the public processEnteredCode and read when its
     * completion runs, so it chooses between the two MainActivity routes; a second call before the
     * first completes replaces it.
     */
    private var newUserJoin: Boolean = false
    private lateinit var clonedGroup: ModelGroup
    private var copyReference: DatabaseReference? = null
    var copyValueListener: ValueEventListener? = null
    private lateinit var previousUID: ArrayList<String>
    /**
     * The live connection listener, kept so that a new OTP completion or onStop can detach a wait
     * that has not yet seen a true flag.
     */
    var listener: ValueEventListener? = null
    /**
     * Paired with selectionListener so that onDestroy detaches from the same node the listener was
     * added to.
     */
    private var selectionRef: DatabaseReference? = null
    private var selectionListener: ChildEventListener? = null

    /**
     * .info/connected is the Realtime Database location that reports whether this client is
     * connected, as a Boolean; a missing value is read as false below.
     */
    private val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
    private fun checkConnectionAndProceed() {
        // The connection flag is delivered on every change, not once. A listener left from an
        // earlier completion is detached first, and the code is processed the first time the flag
        // is true, after which this listener detaches itself.
        listener?.let { connectedRef.removeEventListener(it) }
        listener = connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                if (connected) {
                    connectedRef.removeEventListener(this)
                    showProgress()
                    // The code is read from the field when the flag first turns true, not when the
                    // OTP completed, so any edits made while offline are the ones sent.
                    processEnteredCode(enterCode.text.toString())
                } else {
                    // Each false delivery, such as before the client has connected, shows the
                    // snackbar again while the listener stays attached and waits for true.
                    showSnackbar()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                showSnackbar()
            }
        })

    }

    private fun handleShareIntent() {
        val action = intent.action
        val type = intent.type
        // Only a plain-text ACTION_SEND is handled; any other launch leaves the field as the
        // layout sets it.
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                val url = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (url != null) {
                    // The code is the last 6 characters of the shared text
                    enterCode.setText(url.takeLast(6))
                }
                // The field is shown even when no text extra came; text shorter than six
                // characters is used whole, e.g. "AB12" stays "AB12".
                enterCode.visibility = View.VISIBLE
            }
        }
    }

    private fun hideProgress() {
        // The nullable cast makes this a no-op if the overlay view is absent; a 200 ms fade from
        // full to zero alpha is attached as the view goes GONE.
        val progressBar = findViewById<View>(R.id.progressBarHolder) as FrameLayout?
        val animation: Animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 200 // make animation
        progressBar?.animation = animation
        progressBar?.visibility = View.GONE
    }

    /**
     * Stores the signed-in uid in Constants.uid, then writes an empty string under UsersInfo/<uid>
     * at the child key held in Constants.currentCircle; with no signed-in user nothing is written.
     */
    private fun markinit() {
        val auth = FirebaseAuth.getInstance()
        Constants.uid = auth.uid
        val uid = Constants.uid
        if (uid != null) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val currentCircleRef =
                firebaseDatabase.reference.child("UsersInfo").child(uid)
                    .child(Constants.currentCircle)
            currentCircleRef.setValue("")
        }
    }

    /**
     * Route used when the join came from circle creation: it flags the user as new through Utils,
     * starts GpsService and opens MainActivity without the refresh extras that the other route
     * adds.
     */
    private fun moveToMainActivity() {
        Utils.newUser(true)
        startService(Intent(this, GpsService::class.java))
        hideProgress()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


    /**
     * Detaches each of the two value listeners only when it was set; this is called from both
     * onStop and onDestroy, so it can run twice in one lifetime.
     */
    private fun removeListener() {
        if (valueEventListener != null) {
            circleRef!!.removeEventListener(valueEventListener!!)
        }
        if (copyValueListener != null && copyReference != null) {
            copyReference!!.removeEventListener(copyValueListener!!)
        }
    }

    private fun setUpBackButton() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun showProgress() {
        val progressBar = findViewById<View>(R.id.progressBarHolder) as FrameLayout?
        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 200 // make animation
        progressBar?.animation = animation
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Also hides the overlay, so a lost connection leaves the screen ready for another try;
     * R.id.rl anchors the snackbar.
     */
    private fun showSnackbar() {
        hideProgress()
        val snackbar = Snackbar.make(
            findViewById(R.id.rl),
            "Unable to connect right now, please ensure proper connectivity!",
            Snackbar.LENGTH_LONG
        )
        snackbar.show()
    }

    fun updateSelectedCircle(circlePushId: String) {
        // Without a signed-in user, no flags change.
        if (auth!!.uid == null)
            return
        // Mark the chosen circle as selected and all the other circles as not selected
        val userCircles =
            FirebaseDatabase.getInstance().reference.child("groupsOwnedByUsers").child(
                auth!!.uid!!
            )
        val selected: HashMap<String, Any?> = HashMap()
        selected["selectedByUser"] = true

        val notSelected: HashMap<String, Any?> = HashMap()
        notSelected["selectedByUser"] = false

        // onChildAdded fires once for every circle already under the user, and rewrites
        // selectedByUser so only circlePushId stays true. The listener is detached in onDestroy,
        // so circles added after this screen is gone keep their flags.
        selectionRef = userCircles
        selectionListener = userCircles.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(
                dataSnapshot: DataSnapshot,
                previousChildName: String?
            ) {
                val group: ModelGroup? =
                    dataSnapshot.getValue(ModelGroup::class.java)
                if (group != null) {
                    // For circles A, B and C with circlePushId B, B gets selectedByUser true while
                    // A and C get false; a child that does not map to ModelGroup is left as it is.
                    if (group.groupUid == circlePushId) {
                        dataSnapshot.ref.updateChildren(selected)
                    } else {
                        dataSnapshot.ref.updateChildren(notSelected)
                    }
                }
            }

            // The updateChildren writes above change existing children, which arrive here and are
            // ignored, so the rewrite does not loop.
            override fun onChildChanged(
                dataSnapshot: DataSnapshot,
                previousChildName: String?
            ) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
            override fun onChildMoved(
                dataSnapshot: DataSnapshot,
                previousChildName: String?
            ) {
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    /**
     * While the overlay is visible, back only hides it; it does not stop a request already sent,
     * whose completion can still open MainActivity.
     */
    override fun onBackPressed() {
        val progressBar = findViewById<View>(R.id.progressBarHolder) as FrameLayout
        if (progressBar.visibility == View.VISIBLE) {
            hideProgress()
        } else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_circle)
        setUpBackButton()
        val enterRandomCodeLinearLayout =
            findViewById<View>(R.id._enterRandomCodeLinearLayout) as LinearLayout

        // The OtpView must be bound before handleShareIntent and the completion listener use it.
        enterCode = findViewById<View>(R.id._editTextEnterUniqueCode) as OtpView
        previousUID = ArrayList()
        copyCircleUIdsArrayList = ArrayList()
        auth = FirebaseAuth.getInstance()
        enterRandomCodeLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                enterCode.visibility = View.VISIBLE
            }
        })
        Typeface.createFromAsset(assets, "fonts/sofia_regular.otf")
        // The otp argument is ignored; checkConnectionAndProceed reads the field itself once
        // connected.
        enterCode.setOtpCompletionListener { otp -> checkConnectionAndProceed() }
        handleShareIntent()
    }

    /**
     * The selection listener is removed only here, not in onStop, so the selected-flag rewrite can
     * finish while the screen is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeListener()
        selectionListener?.let { selectionRef?.removeEventListener(it) }
    }

    /**
     * Leaving the screen drops a connection wait that has not yet fired, so that code is not sent
     * later; completing the field again restarts the wait, though a request already sent keeps
     * running.
     */
    override fun onStop() {
        super.onStop()
        removeListener()
        listener?.let { connectedRef.removeEventListener(it) }
    }

    /**
     * Empty input returns before any request. fromCreateCircle defaults to false, which is what
     * the OTP path passes.
     */
    fun processEnteredCode(code: String, fromCreateCircle: Boolean = false) {
        if (code == "")
            return
        else {

            newUserJoin = fromCreateCircle
            processEnteredCode(code) { success, message ->
                hideProgress()

                if (success) {
                    // Joining from this screen: MainActivity gets the updateCircle and
                    // refreshMainScreen extras, and a success toast is shown.
                    if (!newUserJoin) {
                        val mainIntent = Intent(this, MainActivity::class.java)
                        mainIntent.putExtra(Constants.updateCircle, true)
                        mainIntent.putExtra(Constants.refreshMainScreen, true)

                        hideProgress()

                        markinit()
                        Toast.makeText(
                            this,
                            getString(R.string.successfully_added_to_circle),
                            Toast.LENGTH_LONG
                        ).show()
                        startActivity(mainIntent)
                        finish()
                    } else {
                        markinit()
                        moveToMainActivity()
                    }
                }

                // Only failures carry a message, e.g. "Incorrect code" or "Circle limit reached",
                // and it is toasted after the overlay is hidden; on success the message is null.
                message?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
            }

        }
    }

    /**
     * Resolves the code and performs the join as a chain of requests, each started from the
     * previous one's callback so they run in order; every branch ends in a single completion call
     * with the success flag and an optional error message.
     */
    private fun processEnteredCode(
        code: String,
        completion: (success: Boolean, message: String?) -> Unit
    ) {

        showProgress()

        // The entered code is a key under the Constants.circleMap path, and its value is the
        // circle id; a missing entry yields null and the "Incorrect code" failure.
        val endPoint = References.getUrl(Constants.circleMap + "/" + code)
        val uid = Utils.getUid()

        // fetched circleId from the code entered
        Presenter.taskForGETRequest(endPoint, String::class.java) { searchedCircleId: String?, error: String? ->
            // Check if the given circle id exists or not
            if (searchedCircleId == null) {
                completion(false, "Incorrect code")
                // This circle does not exist
            } else {
                // fectehd ID of the required circle is not null so find the details associated with the circle ID
                println("the searched id is $searchedCircleId")

                // 1) Getting the current user's entry in the member list of the circle
                val memberEntry =
                    References.getUrl(Constants.populateMemberListNavigation + "/" + searchedCircleId + "/" + uid)
                Presenter.taskForGETRequest(memberEntry, ModelLocation::class.java) { userDetails, message ->

                    // 2) Getting the location details of the current user
                    val userLocationRef = References.getUrl("users_location_info/$uid")
                    // The user's current location record fetched here is later written as this
                    // user's entry in the circle's member list.
                    Presenter.taskForGETRequest(
                        userLocationRef,
                        ModelLocation::class.java
                    ) { userLocation, message ->

                        // 3) Getting the Circle details
                        val circleInfo = References.getUrl("circleInfo/$searchedCircleId")
                        Presenter.taskForGETRequest(circleInfo, ModelGroup::class.java) { circleDetails, message ->
                            if (circleDetails != null) {
                                // A circle stored without members gets an empty list so the size
                                // check and the add below work.
                                if (circleDetails.groupMembersUID == null) circleDetails.groupMembersUID =
                                    ArrayList<String>()
                                if (circleDetails.groupMembersUID != null) {
                                    // The check counts existing entries before this user is added,
                                    // e.g. a list of 16 is refused while one of 15 is let through
                                    // to become 16; a user already in a full list is refused too.
                                    // The caller also toasts the returned message, so two toasts
                                    // show.
                                    if (circleDetails.groupMembersUID!!.size > 15) {
                                        Toast.makeText(
                                            this,
                                            getString(R.string.can_not_add_more_than_15),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        completion(
                                            false,
                                            "Circle limit reached"
                                        ) // Limit is reached so cancelling the callback
                                        return@taskForGETRequest
                                    }
                                }
                                // The circle has enough capcity to add a new member
                                if (!circleDetails.groupMembersUID!!.contains(uid)) {
                                    circleDetails.groupMembersUID?.add(uid)
                                }

                                // 4) adding the current ciecle to the user's circle list
                                val usersInfo = References.getUrl("UsersInfo/$uid/isAMemberOfCircles")
                                // The callback's list is used as non-null and mutable; the circle
                                // id is appended only if absent, so rejoining leaves the list
                                // unchanged.
                                Presenter.taskForGETListRequest(
                                    usersInfo,
                                    String::class.java
                                ) { circleList: ArrayList<String>, errorMessage: String? ->

                                    if (!circleList.contains(searchedCircleId))
                                        circleList.add(searchedCircleId)

                                    // Create the map for updating all the changes to the firebase
                                    val mapParams: HashMap<String, Any?> = HashMap()

                                    // Make this circle as a part of current users groups
                                    mapParams["groupsOwnedByUsers/$uid/$searchedCircleId"] =
                                        circleDetails

                                    // Register the circle in the current user's circle list
                                    mapParams["UsersInfo/$uid/isAMemberOfCircles"] = circleList

                                    // Populate the members list on Maps
                                    mapParams[Constants.populateMemberListNavigation + "/" + searchedCircleId + "/" + uid] =
                                        userLocation

                                    // Update the information of the current circle
                                    mapParams["circleInfo/$searchedCircleId"] = circleDetails

                                    // Points this user's current circle at the one just joined.
                                    mapParams["currentUsersCircle/$uid"] = searchedCircleId

                                    println("The map is " + mapParams)
                                    // All five paths go out in one update rooted at
                                    // References.baseRef(), so the circle entry, membership list,
                                    // member entry, circle info and current circle are sent
                                    // together rather than as separate writes.
                                    Presenter.taskForUPDATERequest(
                                        References.baseRef(),
                                        mapParams
                                    ) { status: Boolean, updateError: String? ->

                                        FirebaseMessaging.getInstance().subscribeToTopic(searchedCircleId)
                                        Refresher.refreshIsAMemberOfCirclesList(Utils.getUid())
                                        // Topic subscription and the membership refresh above run
                                        // whether or not the update succeeded. On failure the
                                        // update's own error is passed on.
                                        if (status) {
                                            // Saving to prefs needs a group name; without one, the
                                            // selection update and the success call still go
                                            // ahead.
                                            circleDetails.groupName?.let {
                                                Utils.saveSelectedCircleToPrefs(
                                                    it,
                                                    searchedCircleId
                                                )
                                            }
                                            // Runs after the update has reported success, so the
                                            // groupsOwnedByUsers entry written above is among the
                                            // children that updateSelectedCircle visits.
                                            updateSelectedCircle(searchedCircleId)
                                            completion(true, null)
                                            // This implies the circle is added successfully

                                        } else {
                                            // Error occured
                                            completion(false, updateError)
                                        }
                                    }
                                }
                            } else {
                                completion(false, "Incorrect code")
                            }
                        }
                    }
                }
            }
        }
    }
}
