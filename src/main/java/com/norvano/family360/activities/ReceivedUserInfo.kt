/*
 * Runs the screen shown once account setup finishes. On creation it marks setup done in
 * preferences and starts the location flow: the runtime permission, then the GPS or network
 * provider check, then the Play Services settings dialog, ending in GpsService. It also shows news
 * from a Firebase node as snackbars. From onResume it polls every 3000 ms until private prefs hold
 * a longitude and a user is signed in, then listens to the Firebase connection state. On a
 * connected event it writes the user's profile, then opens CreateOrJoinCircle and finishes; each
 * listener and the poll is detached in a matching lifecycle callback.
 */
package com.norvano.family360.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelNews
import com.norvano.family360.dataModels.ModelUser
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.GpsService

class ReceivedUserInfo : AppCompatActivity() {

    companion object{
        private val TAG = ReceivedUserInfo::class.java.simpleName
        /**
         * Request code for the settings resolution dialog, matched in onActivityResult; it is kept
         * distinct from 0 (the system location settings screen) and 1 (the permission request).
         */
        const val REQUEST_CHECK_SETTINGS = 78
    }


    /**
     * Only used in onCreate to record that account setup is done.
     */
    var editor: SharedPreferences.Editor? = null
    var progressBar: ProgressBar? = null
    var user: FirebaseUser? = null
    var auth: FirebaseAuth? = null
    var preferences: SharedPreferences? = null

    //Track connection with firebase
    var connectionListener: ValueEventListener? = null
    private var newsListener: ValueEventListener? = null
    /**
     * Firebase's special path holding a boolean for whether this client is connected to the
     * database.
     */
    private val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
    private var locationManager: LocationManager? = null

    /**
     * Bound to the main looper so the polling runnable and its UI work run on the UI thread; delay
     * is in milliseconds and used for the first post and every re-post.
     */
    var h: Handler = Handler(Looper.getMainLooper())
    var runnable: Runnable? = null
    var delay = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received_user_info)
        // Written on every creation, before the location and news work starts.
        editor = Utils.getPrefs().edit()
        editor?.putBoolean(Constants.newsUsersAccountWasSetup, true)?.apply()
        auth = FirebaseAuth.getInstance()
        user = auth?.currentUser

        progressBar = findViewById(R.id.progress_bar)

        //Check if GPS location is enabled or not.
        setUpLocation()

        //Set track user
        Utils.newUser(true)

        //Check for latest news
        checkNews()

        findViewById<TextView>(R.id.prompt_location_settings).setOnClickListener {
            // Request code 0 checks the permission and providers again in onActivityResult.
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
        }
        // The trial screen is only set up when a user is signed in with a uid.
        user?.uid?.let { UserValidation.setTrialScreen(this, it) }

    }

    /**
     * Super is not called, so Back never leaves this screen; it is left through finish() after the
     * profile write succeeds.
     */
    override fun onBackPressed() {
        Toast.makeText(this, getString(R.string.there_is_no_going_back), Toast.LENGTH_SHORT).show()
    }

    /**
     * Listens to the whole news node and maps it to one ModelNews per change.
     */
    private fun checkNews() {
        val database = FirebaseDatabase.getInstance()
        val reference = database.reference.child(Constants.newsReference)
        // The listener stays attached until onDestroy, so each change to the news node shows
        // another indefinite snackbar.
        newsListener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    val modelNews = dataSnapshot.getValue(ModelNews::class.java)
                    modelNews?.let {
                        // With no message the snackbar is null, so the safe calls below do
                        // nothing; a link without a message shows nothing.
                        val snackbar = modelNews.message?.let {
                            Snackbar.make(findViewById(R.id.rl),
                                    it, Snackbar.LENGTH_INDEFINITE)
                        }
                        snackbar?.setActionTextColor(Color.GREEN)
                        modelNews.link?.let {
                            // The "More" action opens the news link as given in a Custom Tab with
                            // a share menu item.
                            snackbar?.setAction("More", object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    val customTabsIntent = CustomTabsIntent.Builder()
                                    customTabsIntent.addDefaultShareMenuItem()
                                    customTabsIntent.build().launchUrl(this@ReceivedUserInfo,
                                            Uri.parse(it))
                                }
                            })
                        }
                        snackbar?.show()
                    }
                }
            }

            // Read errors are ignored, so no news is shown.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }


    /**
     * Writes a fresh ModelUser to UsersInfo/<uid>, replacing that node; the two branches differ
     * only in passing the photo URL as a string or null. The timeStamp map carries
     * ServerValue.TIMESTAMP, which the server replaces with its own epoch milliseconds.
     */
    private fun updateDatabase(user: FirebaseUser) {
        Log.e(TAG, "Updating user to database! ${user.uid}")
        // Runs before the profile write and does not depend on its outcome.
        setAsUpdatedUser(user.uid)
        val database = FirebaseDatabase.getInstance()
        val map = HashMap<String, Any>()
        map["timeStamp"] = ServerValue.TIMESTAMP
        database.reference.child("UsersInfo")
                .child(user.uid).setValue(
                        if(user.photoUrl!=null)
                            ModelUser(
                                user.displayName,
                                user.uid,
                                map,
                                null,
                                user.photoUrl.toString(),
                                user.phoneNumber,
                                user.email,
                                null,
                                null,
                        Constants.uninit)
                        else
                            ModelUser(
                                    user.displayName,
                                    user.uid,
                                    map,
                                    null,
                                    null,
                                    user.phoneNumber,
                                    user.email,
                                    null,
                                    null,
                            Constants.uninit))
                .addOnSuccessListener(object : OnSuccessListener<Void?> {
                    override fun onSuccess(v: Void?) {
                        // After a successful write, waits 200 ms, then hides the progress bar,
                        // sets the show-case flag, opens CreateOrJoinCircle and finishes this
                        // screen.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            progressBar!!.visibility = View.GONE
                            Utils.putValue("showIgnoreRequestAfterShowCase", true)
                            startActivity(Intent(this@ReceivedUserInfo, CreateOrJoinCircle::class.java))
                            finish()
                        }, 200)
                    }
                })
    }

    /**
     * Guarded by a prefs flag that is set only when the updatedUsersList write succeeds. If that
     * write fails, the next call writes again and re-subscribes to the uid-named messaging topic.
     */
    private fun setAsUpdatedUser(uid : String) {
        if(!Utils.getBoolFromPrefs(Constants.isSetAsUpdatedUser)){
            val database = FirebaseDatabase.getInstance()
            database.reference.child(Constants.updatedUsersList)
                    .child(uid).setValue("0")
                    .addOnSuccessListener{
                        Utils.putValue(Constants.isSetAsUpdatedUser, true)
                    }
            FirebaseMessaging.getInstance().subscribeToTopic(uid)
        }
    }

    private fun checkIfLocationsReceivedOrNot(): Boolean {
        // True once any longitude string is stored in the private prefs, whatever its value.
        return this.getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE).getString(Constants.longitude, null) != null
    }

    private fun checkConnectionAndProceed() {
        // Detaches the previous listener first so repeated calls do not stack listeners on
        // connectedRef.
        connectionListener?.let { connectedRef.removeEventListener(it) }
        connectionListener = connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing value is treated as disconnected.
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                if (connected) {
                    if (FirebaseAuth.getInstance().currentUser != null) {
                        // The listener stays attached, so each later "connected" event calls
                        // updateDatabase again.
                        updateDatabase(FirebaseAuth.getInstance().currentUser!!)
                    }
                } else {
                    // Disconnected events and a cancelled listener both only show the "unable to
                    // connect" snackbar; the listener keeps waiting.
                    showSnackbar()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                showSnackbar()
            }
        })
    }

    override fun onResume() {
        // A new runnable is built on each resume; the first check runs 3000 ms later, not at once.
        runnable = object : Runnable {
            override fun run() {
                //Check if the longitude exists or not. And the user is logged in as well.
                if (checkIfLocationsReceivedOrNot() && FirebaseAuth.getInstance().currentUser != null) {
                    checkConnectionAndProceed()
                } else {
                    // Re-posts itself so the check repeats every delay ms (3000) until a longitude
                    // is stored and the user is signed in, or onPause removes it; from then on the
                    // connection listener proceeds.
                    runnable?.let { h.postDelayed(it, delay.toLong()) }
                }
            }
        }
        // runnable was assigned just above.
        h.postDelayed(runnable!!, delay.toLong())
        super.onResume()
    }

    override fun onPause() {
        // Stops the poll while paused; onResume posts a new one.
        runnable?.let { h.removeCallbacks(it) }
        super.onPause()
    }

    private fun showSnackbar() {
        val snackbar = Snackbar.make(findViewById(R.id.rl), getString(R.string.unable_to_connect), Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    override fun onStop() {
        super.onStop()
        // Once the screen returns, the onResume poll attaches a new connection listener through
        // checkConnectionAndProceed.
        connectionListener?.let { connectedRef.removeEventListener(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed from a newly built reference to the same news path.
        newsListener?.let { FirebaseDatabase.getInstance().reference.child(Constants.newsReference).removeEventListener(it) }
    }


    /**
     * Set up Location sharing feature. Make sure the user either has GPS or Network/WIFI locations turned ON
     */
    private fun setUpLocation() {
        // Created once from the application context. The result handlers below dereference it with
        // !!, relying on this method having run from onCreate.
        if (locationManager == null)
            locationManager = this.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On API 23 and above, fine location needs a runtime grant; below that only the providers
        // are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Either the GPS provider or the network provider is enough to start GpsService.
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    this.startService(Intent(this, GpsService::class.java))
                } else {
                    displayLocationSettingsRequest(this)
                }
            } else {
                // Request code 1 is handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
        } else if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.startService(Intent(this, GpsService::class.java))
        } else {
            displayLocationSettingsRequest(this)
        }
    }


    private fun displayLocationSettingsRequest(context: Context) {
        // Builds a Play Services client only to run one location settings check.
        val googleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()
        googleApiClient.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Asks for high-accuracy updates every 10000 ms, at most every 5000 ms (10000 / 2).
        locationRequest.interval = 10000
        locationRequest.fastestInterval = (10000 / 2).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                // Only RESOLUTION_REQUIRED acts, by showing the system dialog; SUCCESS and
                // SETTINGS_CHANGE_UNAVAILABLE only log, and other codes do nothing, so none of
                // these start GpsService.
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> Log.i(TAG, "All location settings are satisfied.")
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(this@ReceivedUserInfo, REQUEST_CHECK_SETTINGS)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.i(TAG, "PendingIntent unable to execute request.")
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.")
                }
            }
        })
    }


    /**
     * An empty grantResults, as when the request is interrupted, counts as a denial. A denial
     * shows a toast and asks again at once, so the prompt repeats until permission is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    startService(Intent(this, GpsService::class.java))
                } else {
                    displayLocationSettingsRequest(this)
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
        }
    }

    /**
     * Return point for both the system settings screen (code 0) and the resolution dialog; for
     * code 0 the result code is ignored and everything is checked again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Back from the location settings (prompt_location_settings), the permission and
            // providers are checked again as on opening.
            0 -> setUpLocation()
            REQUEST_CHECK_SETTINGS -> when (resultCode) {
                // RESULT_OK starts GpsService directly without checking the providers again.
                Activity.RESULT_OK -> this@ReceivedUserInfo.startService(Intent(this@ReceivedUserInfo, GpsService::class.java))
                else -> {
                    Toast.makeText(this@ReceivedUserInfo, getString(R.string.enable_permission), Toast.LENGTH_SHORT).show()
                    // When the dialog is refused, the providers are still checked, since one may
                    // be on; if neither is, the dialog is shown again, which repeats until one is
                    // enabled.
                    if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        startService(Intent(this@ReceivedUserInfo, GpsService::class.java))
                    } else {
                        displayLocationSettingsRequest(this@ReceivedUserInfo)
                    }
                }
            }
        }
    }
}
