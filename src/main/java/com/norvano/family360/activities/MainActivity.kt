/*
 * Hosts the signed-in main screen: it shows the circle map fragment, lists the user's circles in
 * the navigation drawer, and keeps the background GpsService running once location permission and
 * a location provider are available. onCreate builds the helper objects (MainActivityValidations
 * and MainActivityViews), wires the drawer and circle list, and shows the map. onStart and onStop
 * attach and detach the circle adapter, the auth listener and the database listeners. The auth
 * listener stores each database reference and listener pair in fields so that onStop can remove
 * them. onResume redirects to the trial or login screen when needed, runs one-time checks, and
 * applies any refresh request passed in the intent.
 */
package com.norvano.family360.activities

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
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
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import com.firebase.ui.database.FirebaseListAdapter
import com.firebase.ui.database.FirebaseListOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.databinding.MainScreenBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.GpsService
import kotlin.math.roundToInt

open class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        val TAG = MainActivity::class.java.simpleName
        /**
         * Request code checked in onActivityResult; a result other than RESULT_OK is only logged.
         */
        private const val MY_REQUEST_CODE = 781
        /**
         * Request code for the location settings dialog; onActivityResult restarts GpsService when
         * this code comes back.
         */
        private const val REQUEST_CHECK_SETTINGS = 45
        var movedToProfile = false
        private const val HOURS = 1
    }

    /**
     * Last timestamp passed to setSubtitleText; it is stored even while the subtitle is hidden.
     */
    var lastTimeStampUpdate: Long = 0
    lateinit var binding: MainScreenBinding

    /**
     * Drawer list of circles, built in updateCircles; it listens to the database only between
     * onStart and onStop.
     */
    private var circleAdapter: FirebaseListAdapter<ModelGroup>? = null
    private lateinit var authStateListener: FirebaseAuth.AuthStateListener
    private var mLocationManager: LocationManager? = null
    /**
     * Saved state from onCreate, kept as given.
     */
    private var instate: Bundle? = null
    /**
     * Indeterminate spinner created in onCreate and passed to views.setNavigation for each drawer
     * item selection.
     */
    private var bar: ProgressBar? = null
    internal var auth: FirebaseAuth? = null
    lateinit var validations: MainActivityValidations
    lateinit var views: MainActivityViews
    /**
     * Ensures the one-time onResume checks (battery optimization, FAB menu, background permission,
     * connectivity alert) run once per activity instance, not on every resume.
     */
    private var validationCheckDoneOnce = false
    /**
     * Updated through the callback of views.setShowcaseView, so the showcase is not started again
     * while one is showing.
     */
    private var showingShowCase = false

    //declaring database references
    private var updateRef: DatabaseReference? = null
    /**
     * Filled in by the checkIfUpdateAvailable callback together with updateRef; removed in onStop.
     */
    private var updateListener: ValueEventListener? = null
    private var updateSelectedCircleRef: DatabaseReference? = null
    /**
     * Filled in by the updateSelectedCircle callback in switchCircle; removed in onStop.
     */
    private var updateSelectedCircleChildListener: ChildEventListener? = null

    //space related references
    var group: ModelGroup? = null
    var newsRef: DatabaseReference? = null
    /**
     * Set together with newsRef by the update-check callback in the auth listener.
     */
    var newsRefListener: ValueEventListener? = null
    var subRef: DatabaseReference? = null
    /**
     * Listener returned by validations.queryPremium for subRef; detached in onStop.
     */
    var subRefListener: ValueEventListener? = null
    /**
     * Each call replaces the frame with a new CircleMap, so the map always reloads.
     * commitAllowingStateLoss lets this run from the preference callback, from onResume or from a
     * delayed handler without throwing after the state is saved.
     */
    private fun changeFragment() {
        views.hideProgress()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_container, CircleMap())
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Starts GpsService only when all three hold: GPS or network location is on, a user is signed
     * in, and the service is not already running. Otherwise it does nothing and shows no prompt,
     * unlike setUpLocation.
     */
    private fun checkManagersAvailabilityAndStartService() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            val auth = FirebaseAuth.getInstance()
            if (auth.uid != null && !isMyServiceRunning) {
                val intent = Intent(this, GpsService::class.java)
                startService(intent)
            }
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request. When they do
     * not but can be changed, it shows the system dialog, whose answer returns to onActivityResult
     * under REQUEST_CHECK_SETTINGS. The other status codes are only logged.
     */
    private fun displayLocationSettingsRequest(context: Context) {
        val googleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()
        googleApiClient.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        // 10 * 200 gives a 2000 ms fastest interval, against a 10000 ms normal interval.
        locationRequest.fastestInterval = (10 * 200).toLong()
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        // Requests the dialog even when the location need is optional, so the user is always
        // prompted to turn location on.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(
            googleApiClient,
            builder.build()
        )
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> Log.i(
                        TAG,
                        "All location settings are satisfied."
                    )
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i(
                            TAG,
                            "Location settings are not satisfied. Show the user a dialog to upgrade location settings "
                        )
                        try {
                            // Starts the dialog on this activity. The activity must still be alive
                            // when the asynchronous result arrives.
                            status.startResolutionForResult(this@MainActivity, REQUEST_CHECK_SETTINGS)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.i(TAG, "PendingIntent unable to execute request.")
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.i(
                        TAG,
                        "Location settings are inadequate, and cannot be fixed here. Dialog not created."
                    )
                }
            }
        })
    }

    /**
     * Used after a sign-out: a null user sends the app to LoginActivity and closes this screen.
     * For a signed-in user, it publishes the uid to Constants, checks the profile, and sets up the
     * subscription and update/news listeners. The references it stores must stay in fields so that
     * onStop can detach them.
     */
    private fun getAuthStateListener(): FirebaseAuth.AuthStateListener {
        return FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user == null) {
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                Constants.uid = firebaseAuth.uid
                validations.isUserInfoAbsent(firebaseAuth.uid)
                if (Constants.uid != null) {
                    val id = Constants.uid
                    subRef = References.getUrl(References.getSubscription(id))
                    subRefListener = validations.queryPremium()
                }
                // onStop removes every reference/listener pair stored here.
                validations.checkIfUpdateAvailable { latestVersionRef, latestVersionListener, newsRef, newsListener ->
                    updateRef = latestVersionRef
                    updateListener = latestVersionListener
                    this@MainActivity.newsRef = newsRef
                    this@MainActivity.newsRefListener = newsListener
                }
            }
        }
    }

    /**
     * Scans the running services and matches them by fully qualified class name. Every start or
     * stop of GpsService in this class checks this flag first, so the service is not started
     * twice.
     */
    private val isMyServiceRunning: Boolean
        private get() {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (GpsService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

    /**
     * Runs from onCreate and first resets the toolbar to the plain app title. The deep link is
     * matched by substring, and the branches are tried in order, so the first match wins. For
     * example, a link containing "data-connectivity" opens wireless settings, and one containing
     * "enable-location-sharing" opens CircleSettings for the current circle.
     */
    private fun manageDeepLinks() {
        val appLinksAction = intent.action
        val appLinkData = intent.data
        println("Resetting toolbar here")
        changeMainActivityToolbar(null, null)
        if (appLinksAction != null && appLinkData != null) {
            Log.e(TAG, "The data is $appLinkData")
            if (appLinkData.toString()
                    .contains("settings")
            ) {
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    0
                )
            } else if (appLinkData.toString().contains("data-connectivity")) {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS), 0)
            } else if (appLinkData.toString().contains("disable-bo")
                && !UserValidation.isIgnoringBatteryOptimizations(this)
            ) {
                Utils.moveToBo(this)
            } else if (appLinkData.toString().contains("enable-location-sharing")) {
                startActivity(Intent(this,CircleSettings::class.java).putExtra("selectedCircle",Utils.currentSelectedCircle()))
            }
        }
        // A separate "action" extra, checked even when there is no deep link, can also trigger the
        // battery-optimization prompt.
        if (intent.getStringExtra("action") != null) {
            if (intent.getStringExtra("action") == "disable-bo") {
                if (!UserValidation.isIgnoringBatteryOptimizations(this)) {
                    Utils.moveToBo(this)
                }
            }
        }
    }

    /**
     * On API 23 and newer, it needs ACCESS_FINE_LOCATION. Without it, it asks for the permission
     * with request code 1, and the answer goes to onRequestPermissionsResult. When no provider is
     * on, it shows the settings request and returns before touching the service. Otherwise it
     * stops any running GpsService and starts a fresh one, so the service restarts on each call.
     */
    private fun setUpLocation() {
        // Created lazily here. onRequestPermissionsResult relies on this field being set before
        // any permission prompt appears.
        if (mLocationManager == null) mLocationManager =
            applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager!!
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ) {
                    displayLocationSettingsRequest(this)
                    return
                }
                if (isMyServiceRunning) {
                    stopService(Intent(this, GpsService::class.java))
                }
                try {
                    startService(Intent(this, GpsService::class.java))
                } catch (ex: Exception) {
                    print(ex.stackTrace)
                }
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1
                )
            }
        } else {
            if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager!!
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                displayLocationSettingsRequest(this)
                return
            }
            if (isMyServiceRunning) {
                stopService(Intent(this, GpsService::class.java))
            }
            startService(Intent(this, GpsService::class.java))
        }
    }

    /**
     * Does nothing unless a user is signed in and a circle id is given. It stores the choice,
     * rebinds the selected-circle listener (kept for onStop), refreshes the places, over-speed and
     * member caches, and reloads the map.
     */
    private fun switchCircle(selectedCircle: String?, groupName: String?) {
        changeMainActivityToolbar(null, null)
        Log.i("Refresher", "Switch circle method called")
        if (auth!!.uid != null && selectedCircle != null) {
            views.showProgress()
            Utils.saveSelectedCircleToPrefs(groupName, selectedCircle)
            validations.updateSelectedCircle(selectedCircle){ref,childEventListener->
                updateSelectedCircleRef=ref
                updateSelectedCircleChildListener=childEventListener
            }
            Refresher.refreshPlacesCache(selectedCircle, false)
            Refresher.refreshOverSpeedCache(Utils.uid)
            Refresher.refreshMembersInCircleCache(selectedCircle, false)
            changeFragment()
            // After 500 ms, it hides the progress spinner and closes the drawer if it is still
            // open, so the list tap visibly completes.
            Handler(Looper.getMainLooper()).postDelayed({
                views.hideProgress()
                val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START)
                    views.hideProgress()
                }
            }, 500)
        }
    }

    /**
     * Mirrors the stored first-opening flag; it is read and cleared inside populateView.
     */
    private var firstOpening = true
    /**
     * Binds the drawer list to the circles stored under groupsOwnedByUsers for the current uid. An
     * empty query shows emptyView_al instead.
     */
    private fun updateCircles() {
        val emptyView = findViewById<View>(R.id.emptyView_al) as TextView
        val circlesListView = findViewById<View>(R.id._availableCirclesListView) as ListView
        circlesListView.emptyView = emptyView
        var groupsRef: DatabaseReference
        val database = FirebaseDatabase.getInstance()
        groupsRef = database.reference
        if (auth!!.uid != null) {
            groupsRef = groupsRef.child("groupsOwnedByUsers").child(auth!!.uid!!)
        }
        val options = FirebaseListOptions.Builder<ModelGroup>()
            .setQuery(groupsRef, ModelGroup::class.java)
            .setLayout(R.layout.circles_name_layout)
            .build()
        circleAdapter = object : FirebaseListAdapter<ModelGroup>(options) {
            override fun populateView(v: View, model: ModelGroup, position: Int) {
                val circleNameTitle = v.findViewById<View>(android.R.id.text1) as TextView
                val linearLayout = v.findViewById<LinearLayout>(R.id.linearLayoutTouch)
                val circleName = model.groupName
                circleNameTitle.text = circleName
                val selectedCircle = v.findViewById<View>(R.id.selectedCircle) as ImageView
                // A null selectedByUser leaves the icon as inflated. true shows the check box, and
                // false shows the hollow circle.
                if (getItem(position).selectedByUser != null) {
                    if (getItem(position).selectedByUser!!) {
                        selectedCircle.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.ic_white_check_box
                            )
                        )
                        firstOpening =
                            Utils.getPrefs().getBoolean(Constants.isFirstOpening, true)
                        // The extra defaults to true, so an intent without it counts as a new user
                        // and never triggers the automatic switch below.
                        val isANewUser = intent.getBooleanExtra(Constants.isANewUser, true)
                        // Applies the selected circle automatically once: on the first opening of
                        // a returning user, the checked row calls switchCircle. The flag is then
                        // written false, so later list refreshes do not switch again.
                        if (firstOpening && !isANewUser) {
                            val circleKey = this.getRef(position).key
                            val groupName = model.groupName
                            val firebaseAuth = FirebaseAuth.getInstance()
                            if (firebaseAuth.currentUser != null && groupName != null) {
                                switchCircle(circleKey, groupName)
                            }
                            Utils.getPrefs().edit().putBoolean(Constants.isFirstOpening, false)
                                .apply()
                        }
                    } else if (!getItem(position).selectedByUser!!) {
                        selectedCircle.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.ic_white_hollow_circle
                            )
                        )
                    }
                }
                // Tapping a row switches to that row's database key. Rows whose model has no
                // groupName are ignored.
                linearLayout.setOnClickListener(View.OnClickListener {
                    val circleKey = this.getRef(position).key
                    val groupName = model.groupName
                    if (groupName != null) {
                        switchCircle(circleKey, groupName)
                    }
                })
            }
        }
        circlesListView.adapter = circleAdapter
    }

    /**
     * Each drawer item selection is handed to MainActivityViews together with the shared spinner,
     * and it always counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        views.setNavigation(item,bar)
        return true
    }

    interface OnBackPressed {
        fun onBackPressed()
    }

    /**
     * Click handler that opens the app's store listing in a Custom Tab with the default share menu
     * item.
     */
    class UpdateNow(val context: Context) : View.OnClickListener {
        override fun onClick(view: View) {
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(
                context,
                Uri.parse("https://play.google.com/store/apps/details?id=com.norvano.family360&hl=en_IN")
            )
        }
    }

    /**
     * The order matters. binding must exist before manageDeepLinks resets the toolbar, and auth
     * must be set before updateCircles dereferences it. authStateListener must be assigned here
     * because onStart adds it right after.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        validations = MainActivityValidations(this,binding)
        views = MainActivityViews(binding,this)
        manageDeepLinks()
        auth = FirebaseAuth.getInstance()
        instate = savedInstanceState
        bar = ProgressBar(this)
        bar!!.isIndeterminate = true
        showFab()
        views.showProgress()
        ApplicationClass.setupBaseCode()
        setUpLocation()
        views.setUpNavigation(this)
        updateCircles()
        val firebaseAuth = FirebaseAuth.getInstance()
        // The map is shown only for a signed-in user; otherwise the auth listener added in onStart
        // moves to the login screen.
        if (firebaseAuth.currentUser != null) {
            changeFragment()
        }
        binding.notificationLayout.setOnClickListener {
            val intent = Intent(this@MainActivity, CircleSpace::class.java)
            startActivity(intent)
        }
        authStateListener = getAuthStateListener()
        binding.chatLayout.setOnClickListener { startActivity(Intent(this@MainActivity,MessagesListActivity::class.java)) }
        views.hideItem()
    }

    /**
     * Stops GpsService when the activity is destroyed, if it is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isMyServiceRunning) {
            stopService(Intent(this, GpsService::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Restarts GpsService whatever the result code of the settings dialog was. If location
            // is still off, the service starts anyway.
            REQUEST_CHECK_SETTINGS -> {
                if (isMyServiceRunning) {
                    stopService(Intent(this, GpsService::class.java))
                }
                startService(Intent(this, GpsService::class.java))
            }
        }
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "Update flow failed! Result code: $resultCode")
            }
        }
    }

    /**
     * Ignores the request code and checks only the first result. So the fine-location request from
     * setUpLocation and the background request from checkBackgroundLocationPermissionAPI30 are
     * handled the same way. On a grant with no provider on, it shows the settings request.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager!!
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                displayLocationSettingsRequest(this)
            }
            Log.e(TAG, "Request permission called")
        }
    }

    /**
     * Listens only while registered, that is, from a signed-in onResume to onStop. The
     * selected-circle key includes the uid, so a change for this user re-checks the circle setup
     * and reloads the map.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "selectedCircle" + Utils.uid) {
            Log.e(TAG, "Selected circle changed; reload map")
            validations.checkIfCircleInit()
            changeFragment()
        }
        if (key == "showUnreadNotification") {
            views.updateNotificationCount(Utils.uid)
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    fun checkBackgroundLocationPermissionAPI30(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ))
            ) {
                val last = getString(R.string.allow_all_the_time)
                val message = getString(R.string.background_location_permission_message,last)
                UserValidation.showAlert(
                    this,
                    getString(R.string.background_location_permission_title),
                    message,
                    getString(R.string.okay)
                ) { result: Boolean ->
                    if (result) {
                        this.requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                            requestCode
                        )
                    }
                }
            }
        }
    }

    /**
     * finish() does not return from this method. After a login redirect the rest of onResume still
     * runs.
     */
    override fun onResume() {
        super.onResume()
        // An ended trial takes priority over everything else. The return keeps the rest of
        // onResume from running on a closing activity.
        if (UserValidation.trialEnded()) {
            startActivity(
                Intent(
                    this,
                    StartLimitedTrial::class.java
                ).putExtra("changeTrialScreenData", true)
            )
            finish()
            return
        }
        val firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left)
        } else {
            Utils.getPrefs()
                .registerOnSharedPreferenceChangeListener(this)
            // The showcase runs only once a circle is selected and no showcase is already showing;
            // the callback records its state.
            if (Utils.currentSelectedCircle() != null && !showingShowCase) {
                val settings = findViewById<ImageButton>(R.id.settings)
                val sos = findViewById<ImageButton>(R.id.sos)
                views.setShowcaseView(settings, sos, showingShowCase){ isShowcaseShow ->
                    showingShowCase=isShowcaseShow
                }
            }
            UserValidation.checkImportantSettings(this)
            // Starts GpsService again if it is stopped, since onStop stops it every time.
            checkManagersAvailabilityAndStartService()
            if (!validationCheckDoneOnce) {
                if (Utils.getBoolFromPrefs("walkThroughCompleted")) {
                    if (!UserValidation.isIgnoringBatteryOptimizations(this)) {
                        println("Showing disable battery optimization box")
                        Utils.requestIgnoreBatteryOptimization(this)
                    }
                }
                views.setupFABMenu(this)
                views.setAsUpdatedUser(firebaseAuth.uid)
                checkBackgroundLocationPermissionAPI30(45)
                if (!Utils.checkConnectivity(this)) {
                    UserValidation.showAlert(
                        this,
                        "No internet connection",
                        "Family360 needs internet connection to work",
                        "Enable connection"
                    ) { confirmed: Boolean ->
                        if (confirmed) {
                            try {
                                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                            } catch (ex: Exception) {
                                println(ex.stackTrace)
                            }
                        }
                    }
                }
                validationCheckDoneOnce = true
            }
            views.updateNotificationCount(firebaseAuth.uid)
            views.updateMessageCount(firebaseAuth.uid)
        }
        // A refresh request reselects the cached circle for this uid (skipped when no name is
        // cached), restarts location and reloads the map. The extra is removed afterwards, so the
        // next resume with the same intent does not repeat it.
        val refreshMainScreen = intent.getBooleanExtra(Constants.refreshMainScreen, false)
        if (refreshMainScreen) {
            val selectedCircle = Utils.currentSelectedCircle()
            val cachedCircleName: String? = Utils.getPrefs().getString("selectedCircleCachedName" + auth!!.uid, null)
            if (cachedCircleName != null) {
                switchCircle(selectedCircle, cachedCircleName)
            }
            setUpLocation()
            changeFragment()
        }
        intent.removeExtra(Constants.refreshMainScreen)
    }

    /**
     * Paired with onStop. The adapter and the auth listener are active only while the activity is
     * visible, and the auth listener fires on attach, so the signed-in checks run on each start.
     */
    override fun onStart() {
        super.onStart()
        circleAdapter?.startListening()
        auth?.addAuthStateListener(authStateListener)
        views.setupFreeTrialItemInNavigation()
    }

    /**
     * Detaches everything attached during the visible period: the adapter, the auth listener, each
     * stored database reference and listener pair, the connection listener and the preference
     * listener. It also stops GpsService, which onResume restarts.
     */
    override fun onStop() {
        super.onStop()
        circleAdapter?.stopListening()
        auth?.removeAuthStateListener(authStateListener)
        if(updateSelectedCircleRef!=null && updateSelectedCircleChildListener!=null && updateSelectedCircleRef!=null){
            updateSelectedCircleRef!!.removeEventListener(updateSelectedCircleChildListener!!)
        }
        if (updateRef != null && updateListener != null && updateRef != null) {
            updateRef!!.removeEventListener(updateListener!!)
        }
        if (subRef != null && subRefListener != null && subRef != null) {
            subRef!!.removeEventListener(subRefListener!!)
        }
        stopService(Intent(this,GpsService::class.java))
        views.removeConnectionListener()
        if (newsRef != null && newsRefListener != null && newsRef != null) {
            newsRef!!.removeEventListener(newsRefListener!!)
        }
        Utils.getPrefs().unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * The subtitle text uses the relative "time ago" form.
     */
    fun setSubtitleText(time: Long) {
        lastTimeStampUpdate = time
        println("Set subtitle text called with "+UserValidation.getTimeAgo(time)+" and $time")
        if (binding.subTitile.visibility == View.VISIBLE) {
            binding.subTitile.text = UserValidation.getTimeAgo(time)
        }
    }

    /**
     * Converts dp to pixels with the current display density. For example, 8 dp at density 2.0
     * gives 16.0 px, which callers round to 16.
     */
    open fun getValueInDP(value: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            this.resources.displayMetrics
        )
    }

    /**
     * A non-null subText switches the toolbar into circle mode. The chat button becomes a rotating
     * refresh button that asks for an instant location update of circleId. A null subText restores
     * the app title, the message icon and the chat click, and hides the subtitle.
     */
    fun changeMainActivityToolbar(subText: String?,circleId:String?) {
        val textView = findViewById<View>(R.id.mainActivity_toolbar_title) as TextView
        if (subText != null) {
            textView.text = subText
            binding.subTitile.visibility = View.VISIBLE
            binding.chatBadge.visibility=View.GONE
            binding.chatButton.setImageResource(R.drawable.ic_refresh)
            binding.chatButton.setPadding(getValueInDP(8).roundToInt(),getValueInDP(8).roundToInt(),getValueInDP(8).roundToInt(),getValueInDP(8).roundToInt())
            binding.chatButton.clearAnimation()
            // The rotation pivots on the button's current centre, from 30 to 360 degrees. A
            // repeatCount of 15 gives 16 runs of 2000 ms, about 32 seconds of spinning.
            var rotate = RotateAnimation(30F, 360F,binding.chatButton.width / 2f,binding.chatButton.height / 2f)
            rotate.fillAfter=true
            rotate.repeatCount = 15
            rotate.duration = 2000
            binding.chatButton.startAnimation(rotate)
            binding.chatLayout.setOnClickListener {
                binding.chatButton.clearAnimation()
                binding.chatButton.startAnimation(rotate)
                // Dims the button for 30 seconds as visual feedback, then restores full opacity
                // and stops the spin.
                binding.chatButton.setColorFilter(Color.argb(100, 21, 21, 21))
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.chatButton.setColorFilter(Color.argb(255, 21, 21, 21))
                    binding.chatButton.clearAnimation()
                },30000)
                val lastInstantUpdate = Utils.getLongValue("lastInstantUpdateInvocation" + circleId)
                // Throttles the update to one per 30 s for each circle, using a stored timestamp.
                // For example, if the last call was at t=0, a tap at 20 s only animates, while a
                // tap at 31 s sends the request and stores 31 s.
                if(System.currentTimeMillis()-lastInstantUpdate>=30000){
                    if (circleId != null) {
                        Utils.getInstantLocationUpdate(circleId)
                    }
                    Utils.putLongValue("lastInstantUpdateInvocation" + circleId,System.currentTimeMillis())
                }
            }
        } else {
            // Premium users see the app name with a leading asterisk.
            if (Utils.premiumUser()) {
                textView.text = "*" + getString(R.string.app_name)
            } else {
                textView.setText(R.string.app_name)
            }
            binding.chatButton.clearAnimation()
            binding.chatButton.setColorFilter(Color.argb(255, 33, 33, 33))
            binding.chatButton.setImageResource(R.drawable.ic_message_alt)
            binding.chatButton.setPadding(getValueInDP(7).roundToInt(),getValueInDP(7).roundToInt(),getValueInDP(7).roundToInt(),getValueInDP(7).roundToInt())
            binding.chatLayout.setOnClickListener {
                startActivity(Intent(this,MessagesListActivity::class.java))
            }
            binding.subTitile.visibility = View.GONE
        }
    }

    fun showFab() {
        binding.menu.visibility = View.VISIBLE
    }

    fun hideFab() {
        binding.menu.visibility = View.GONE
    }


    /**
     * Does not call super, so back never finishes the activity or pops the back stack here. Each
     * CircleMap fragment present decides what back does.
     */
    override fun onBackPressed() {
        views.hideProgress()
        val fragments: List<*> = supportFragmentManager.fragments
        for (f in fragments) {
            if (f is CircleMap) {
                f.onBackPressed()
            }
        }
    }
}
