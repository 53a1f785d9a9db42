/*
 * Creates a new circle for the signed-in user from the "circleName" intent extra, then shows the
 * circle's join code with ways to share it. onCreate shows a progress dialog and calls
 * createCircle, which chains three asynchronous Presenter calls: read the user's circle
 * memberships, read the user's location record, then write one multi-path update at the database
 * root. The update callback dismisses the dialog and subscribes to a messaging topic named by the
 * circle key. On success it sets the back flag and stores the circle as selected. The back flag
 * decides what the toolbar back button does; setupViews binds the screen and runs again after
 * success.
 */
package com.norvano.family360.activities

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.Utils

class newCircleSetup : AppCompatActivity() {
    //firebase etc
    private var updateSelectedCircleChildListener: ChildEventListener? = null
    private lateinit var userInfoRef: DatabaseReference
    private lateinit var userInfoListener: ValueEventListener
    private var updateSelectedCircleSingleListener: ValueEventListener? = null
    var updateSelectedCircleRef: DatabaseReference? = null
    private var auth: FirebaseAuth? = null

    // others
    var back = false
    var bar: ProgressBar? = null
    /**
     * Join code made at the start of createCircle; it is the key under Constants.circleMap and the
     * code setupViews shows and shares.
     */
    private var randomCode: String? = null
    var circlePushKey: String? = null
    var copyCircleUIdsArrayList: ArrayList<String>? = null
    var dialog: ProgressDialog? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    var circleToBeAdded: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_circle_setup)
        hideSoftKeyboard()
        // Cancelable, so the user can dismiss it; otherwise the update callback or the
        // missing-location branch closes it.
        dialog = ProgressDialog(this)
        dialog!!.setTitle(getString(R.string.creating_your_circle))
        dialog!!.setMessage(getString(R.string.ensure_proper_connectivity))
        dialog!!.setCancelable(true)
        dialog!!.show()
        editor = Utils.getPrefs().edit()
        preferences = Utils.getPrefs()
        auth = FirebaseAuth.getInstance()
        circleToBeAdded = ArrayList()
        copyCircleUIdsArrayList = ArrayList()
        bar = ProgressBar(this)
        bar!!.isIndeterminate = true
        bar!!.visibility = View.VISIBLE
        // createCircle sets randomCode before its first asynchronous call, so setupViews can show
        // the code right away, while request results arrive later.
        createCircle()
        setupViews()
    }


    /**
     * Builds the group model and fetches the two pieces of data the final write needs, nesting
     * each request in the previous one's callback so the update runs only after both reads return.
     */
    private fun createCircle() {
        randomCode = Utils.generateCodeForCircle()
        // With no extra, the method returns before any request, although the join code has already
        // been generated.
        val circleName = intent.getStringExtra("circleName") ?: return
        // initializing values for group object
        val timeStamp: HashMap<String, Any> = HashMap()
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when
        // the write lands.
        timeStamp["timeStamp"] = ServerValue.TIMESTAMP
        val currentUsersName = Utils.getCurrentUsersName()
        val admin = ArrayList<String>()
        admin.add(Utils.getUid())
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference
        val uid = Utils.getUid()
        val reference = databaseReference.child("groupsOwnedByUsers").child(uid)
        // push() only makes a unique key on the client and writes nothing; that key identifies the
        // circle in every path of the later update.
        val push = reference.push()
        val circlePushKey = push.key.toString()
        // The creator starts as the group's only member, by uid and by name.
        val group = ModelGroup(circleName, timeStamp, admin, currentUsersName, randomCode, false, circlePushKey, uid, arrayListOf(currentUsersName.toString()))
        val userMemberOfCircle = References.getUrl("UsersInfo/$uid/isAMemberOfCircles")
        // The callback's error message is not checked; the returned list is used as it is.
        Presenter.taskForGETListRequest(userMemberOfCircle, String::class.java) { memberOfCircleUidList, errorMessage ->
            run {
                // Appending only when absent keeps the existing memberships and avoids a duplicate
                // when the whole list is written back under isAMemberOfCircles.
                if (!memberOfCircleUidList.contains(circlePushKey)) {
                    memberOfCircleUidList.add(circlePushKey)
                }

                val locationPath = "users_location_info/$uid"
                // The creator's stored location is required because it is copied into the new
                // circle's member list node.
                Presenter.taskForGETRequest(References.getUrl(locationPath), ModelLocation::class.java) { locationModel, _ ->

                    if (locationModel != null)
                    {
                        // Putting every path in one map sends a single update. For uid u and key
                        // k, the same group lands at groupsOwnedByUsers/u/k and circleInfo/k, the
                        // code maps to k, and currentUsersCircle/u becomes k.
                        val map = HashMap<String, Any>().apply {
                            put("groupsOwnedByUsers/$uid/$circlePushKey", group)
                            put(Constants.circleMap + "/" + randomCode, circlePushKey)
                            put("UsersInfo/$uid/isAMemberOfCircles", memberOfCircleUidList)
                            put("circleInfo/$circlePushKey", group)
                            put("currentUsersCircle/$uid", circlePushKey)
                            put(Constants.populateMemberListNavigation + "/" + circlePushKey + "/" + uid, locationModel)
                        }
                        println("The map is $map")

                        Presenter.taskForUPDATERequest(References.baseRef(), map) { status, error ->
                            dialog?.dismiss()

                            // These two calls run whether or not the update succeeded.
                            FirebaseMessaging.getInstance().subscribeToTopic(circlePushKey)
                            Refresher.refreshIsAMemberOfCirclesList(uid)

                            if (status) {
                                back = true
                                // Running setupViews again rebinds the click listeners; the back
                                // button now reads the flag as true.
                                setupViews()
                                Utils.saveSelectedCircleToPrefs(circleName , circlePushKey)

                                Utils.getPrefs().edit().apply{
                                    // The keys end with the auth uid, so each account on the
                                    // device keeps its own selected circle.
                                    putString("selectedCircle${auth!!.uid}", circlePushKey)
                                    putString("selectedCircleCachedName${auth!!.uid}", circleName)
                                    apply()
                                }
                            } else {
                                Toast.makeText(this, "Unable to create your circle, try later", Toast.LENGTH_SHORT).show()
                                finish()
                            }
                            // This can show as well as the failure toast above, because both
                            // depend on separate values from the callback.
                            if (error != null) {
                                Toast.makeText(this@newCircleSetup, "$error, try later", Toast.LENGTH_SHORT).show()
                            }
                        }

                    } else {
                        // Without the own location record no circle is made: say so instead of waiting.
                        dialog?.dismiss()
                        Toast.makeText(this, "Unable to create your circle, try later", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }
    }

    private fun hideSoftKeyboard() {
        // With nothing focused there is no window token, so the method does nothing.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Reads the intent extra and randomCode each time it runs; calling it again only replaces the
     * texts and click listeners.
     */
    fun setupViews() {
        val circleNameTextView = findViewById<TextView>(R.id.circleNameToolbar) // the toolbar
        circleNameTextView.text = intent.getStringExtra("circleName")
        //the back button
        val backButton = findViewById<ImageView>(R.id.back)
        backButton.setOnClickListener(View.OnClickListener {
            // Until creation succeeds, the toolbar back button only shows a message and keeps the
            // user on this screen.
            if (back) {
                startActivity(Intent(this@newCircleSetup, MainActivity::class.java)
                        .putExtra(Constants.refreshMainScreen, true))
                finish()
            } else {
                val snackBar = Snackbar.make(findViewById<LinearLayout>(R.id.ll),
                        R.string.wait_while_the_circle, Snackbar.LENGTH_LONG)
                snackBar.show()
            }
        })

        //The random string ie the CODE

        val codeTextView = findViewById<TextView>(R.id._randomCodeTextView)
        codeTextView.text = randomCode

        // The share button
        val shareButton = findViewById<Button>(R.id.share)
        // Share and WhatsApp listeners are set only when a code exists, so neither can send a text
        // without one.
        if (randomCode != null) {
            shareButton.setOnClickListener(View.OnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The message is a string resource formatted with the app link and the join code.
                val shareString: String = getString(R.string.install_this_app, getString(R.string.app_link), randomCode)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString)
                startActivity(Intent.createChooser(shareIntent, "Share via"))
            })

            // the whatsapp button
            val whatsappButton = findViewById<View>(R.id.whatsapp)
            whatsappButton.setOnClickListener(View.OnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // setPackage limits the intent to that one app; if it is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                shareIntent.setPackage("com.whatsapp")
                val shareString: String = getString(R.string.install_this_app, getString(R.string.app_link), randomCode)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(this@newCircleSetup,R.string.whatsapp_has_not_been, Toast.LENGTH_SHORT).show()
                }
            })
        }

        // the done button
        val doneButton = findViewById<View>(R.id.done)
        // Unlike the back button, Done does not check the flag and opens MainActivity even while
        // creation is still running.
        doneButton.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@newCircleSetup, MainActivity::class.java)
                    .putExtra(Constants.refreshMainScreen, true))
            finish()
        })
    }

    /**
     * Both branches open MainActivity with the refresh extra and finish; before success the only
     * difference is the snackbar shown on the way out.
     */
    override fun onBackPressed() {
        if (back) {
            val intent = Intent(this@newCircleSetup, MainActivity::class.java)
            intent.putExtra(Constants.refreshMainScreen, true)
            startActivity(intent)
            finish()
        } else {
            val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.ll), "Wait while the circle is being created", Snackbar.LENGTH_LONG)
            snackbar.show()
            val intent = Intent(this@newCircleSetup, MainActivity::class.java)
            intent.putExtra(Constants.refreshMainScreen, true)
            startActivity(intent)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // The null checks let this run when nothing was ever attached; onStop repeats the same
        // removal.
        if (updateSelectedCircleRef != null) {
            if (updateSelectedCircleChildListener != null) {
                updateSelectedCircleRef!!.removeEventListener(updateSelectedCircleChildListener!!)
            }
            if (updateSelectedCircleSingleListener != null) {
                updateSelectedCircleRef!!.removeEventListener(updateSelectedCircleSingleListener!!)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (updateSelectedCircleRef != null) {
            if (updateSelectedCircleChildListener != null) {
                updateSelectedCircleRef!!.removeEventListener(updateSelectedCircleChildListener!!)
            }
            if (updateSelectedCircleSingleListener != null) {
                updateSelectedCircleRef!!.removeEventListener(updateSelectedCircleSingleListener!!)
            }
        }
    }

    companion object {
        private val TAG = newCircleSetup::class.java.simpleName
    }
}
