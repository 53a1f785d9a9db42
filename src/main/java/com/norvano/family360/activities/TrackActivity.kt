/*
 * Shows one tracked user's live position on a Google map, with the viewer's own address, distances
 * to a chosen destination or tapped marker, and a Start/Stop control for realtime tracking.
 * onCreate reads the tracked uid from the "userPushKey" extra, wires views and restores the saved
 * destination. onMapReady then starts realtime tracking and observes TrackViewModel, sending each
 * update through drawCoordinates and updateDistanceAndTime. Address lookups return asynchronously
 * through AddressReceiver into displayView, which depends on loc and updateTime set earlier. A
 * main-looper Handler loop refreshes the marker icon every 5 s, and a Firebase listener keeps the
 * Start/Stop button in step until onDestroy removes it.
 */
package com.norvano.family360.activities

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.FacebookSdk
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PointOfInterest
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.databinding.TrackActivityBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.LatLngInterpolator
import com.norvano.family360.other.MarkerAnimation
import com.norvano.family360.other.MyViewModelFactory
import com.norvano.family360.other.PathJSONParser
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FetchAddressForHistoryIntentService
import com.norvano.family360.services.GpsService
import com.norvano.family360.services.SendFCM.FCMUtils
import com.norvano.family360.viewmodels.TrackViewModel

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered with the map fragment in onCreate, so onMapReady runs only after layout and views
 * exist. Until then mMap is uninitialized, and any listener that touches it would fail if fired
 * earlier.
 */
class TrackActivity : AppCompatActivity(), OnMapReadyCallback {

    private val TAG: String = TrackActivity::class.java.simpleName
    /**
     * Length of the window, counted from the stored "rttTrackingStartTime" value, during which the
     * handler loop keeps asking a stale device for updates: 5 × 60 × 1000 = 300000 ms.
     */
    private val trackingDurationInMinutes = 5
    /**
     * Assigned first thing in onMapReady. The map-type button and the picture-in-picture handler
     * both read it, so they require the map to be ready.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Route line added by callDirectionsApi. It is removed when a new route replaces it or when
     * the delete button is pressed.
     */
    var polyline: Polyline? = null
    /**
     * Created by the first drawCoordinates call and only animated afterwards. Its null state is
     * what marks the first update.
     */
    var currentMarker: Marker? = null
    /**
     * Guards the one-time zoom-18 jump to the first position. A map tap also sets it, so tapping
     * before the first update suppresses that jump.
     */
    var movedMapOnce = false
    /**
     * Newest update position. The delayed circle-restore runnable reads this field when it runs,
     * so it sees whatever value is current at that moment.
     */
    var latLng: LatLng? = null
    var prevLatLng: LatLng? = null
    lateinit var nameII: TextView
    lateinit var trackStatus: Button
    /**
     * Formatted update time followed by " ~ ", set in drawCoordinates. While it is null,
     * displayView writes nothing for the tracked user.
     */
    private var updateTime: String? = null
    var addressI: TextView? = null
    var nameI: TextView? = null
    var addressII: TextView? = null
    var infoCardContainer: CardView? = null
    var dismiss: ImageView? = null
    private var lastInvocation: Long? = null
    var infoTextView: TextView? = null
    private var dontZoom = false
    /**
     * True while in picture-in-picture mode. It is passed to Utils.getTrackIcon so the marker icon
     * matches the mode.
     */
    var miniMode = false
    /**
     * Ensures the tracked user's photo is loaded from the first non-null update only.
     */
    var photoSetOnce = false
    /**
     * Replaced by a new receiver on every address request.
     */
    private var mReceiver: AddressReceiver? = null
    /**
     * Accuracy circle around the marker. drawCoordinates creates it once and then moves and
     * resizes it.
     */
    var mapCircle: Circle? = null
    /**
     * Latest non-null update. The handler loop, the destination picker, setDistances and the
     * picture-in-picture handler all read it.
     */
    var lastLocationUpdate: ModelLocation? = null
    /**
     * While true, each new update animates the camera to the marker. onCameraMove clears it when
     * the camera rests more than 50 m from the last update. The zoomOut button and a second tap on
     * a place marker set it again.
     */
    private var followMarker = true
    /**
     * Holds the same update as lastLocationUpdate. displayView reads its address field to choose
     * the text for the tracked user's row.
     */
    var loc: ModelLocation? = null
    private var mapMoved = false
    lateinit var binding: TrackActivityBinding
    /**
     * Set when the delete button removes the route polyline.
     */
    private var routeDeleted = false
    lateinit var sharedPreferences: SharedPreferences
    /**
     * A geofenceId of "you" means distances are measured from the viewer's stored position. Any
     * other entry measures from that place's coordinates.
     */
    private var destinationPlace: ModelGeofence? = null
    /**
     * Uid of the tracked user, taken from the launching intent.
     */
    private var userPushKey: String? = null
    /**
     * Set by setDistances. While set, a back press only resets the distance texts instead of
     * leaving the screen.
     */
    private var distancesSet = false
    private var animatedMapOnce = false
    /**
     * The reference and the listener are kept together so onDestroy can detach exactly this
     * listener.
     */
    private var trackStatusRef: DatabaseReference? = null
    private var trackStatusListener: ValueEventListener? = null

    /**
     * Back is handled in two steps: the first press after a marker tap clears the distance texts,
     * and the next one opens MainActivity and finishes this screen.
     */
    override fun onBackPressed() {
        if (distancesSet) {
            resetDistanceValues()
            distancesSet = false
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_track)
        userPushKey = intent.getStringExtra("userPushKey")
        // When the viewer is tracking their own uid, the "other user" distance section has nothing
        // to compare against, so it is hidden.
        if (userPushKey == Utils.getUid()) binding.otherDistanceSection.visibility = View.GONE
        // The fragment is assumed to be present in the layout. getMapAsync later calls back into
        // onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        sharedPreferences = getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)
        // This switch only starts or stops GpsService for the viewer's own location. It does not
        // affect the realtime listener on the tracked user.
        findViewById<SwitchMaterial>(R.id.showMyLocation).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) startService(Intent(this@TrackActivity, GpsService::class.java))
            else stopService(Intent(this@TrackActivity, GpsService::class.java))
        }

        // Must run before refreshMyStats, because refreshMyStats writes nameI and setMyAddress
        // dereferences addressI with !!.
        initViews()
        binding.mapType.setOnClickListener {
            UserValidation.showMapTypeSelectorDialog(this@TrackActivity, mMap)
        }

        binding.updateFrequency.setOnClickListener {
            showRealTimeUpdateFrequency()
        }

        refreshMyStats()
        binding.dismissInfoCard.setOnClickListener { binding.card.visibility = View.GONE }
        // The key combines the viewer's uid with the tracked uid, so each viewer–tracked pair
        // remembers its own destination.
        val prefTag = "trackingDestination" + Utils.getUid() + userPushKey
        val destination = Utils.getStringFromPrefs(prefTag)
        // A stored value that is not a single space is parsed as JSON. If parsing throws,
        // destinationPlace stays null, and updateDistanceAndTime then measures from the viewer's
        // own position under the non-"you" label.
        if (" " != destination) {
            try {
                destinationPlace = Gson().fromJson(destination, ModelGeofence::class.java)
                if (destinationPlace != null) {
                    binding.changeDestination.text = getString(R.string.distance_from, destinationPlace?.placeName)
                } else {
                    // Gson returned null for the stored text, so the "you" entry is used and the
                    // distance is measured from the viewer.
                    destinationPlace = ModelGeofence(getString(R.string.you_), "you", 27.0, 78.0, 100f, null, null)
                }
            } catch (e: Exception) {
                destinationPlace = null
                System.out.println(e.message)
            }
        } else destinationPlace = ModelGeofence(getString(R.string.you), "you", 27.0, 78.0, 100f, null, null)
        binding.changeDestination.setOnClickListener {
            // The "you" entry is appended after the cached places. namesList is built in the same
            // order, so a clicked position indexes destinationsList directly.
            val destinationsList = Utils.loadCachePlaces()
            destinationsList.add(ModelGeofence(getString(R.string.you), "you", 27.0, 78.0, 100f, null, null))
            val namesList = ArrayList<String?>()
            for (modelGeofence in destinationsList) namesList.add(modelGeofence.placeName)
            val adaptor = DestinationListAdaptor(namesList, this@TrackActivity)
            val dialogView = LayoutInflater.from(this@TrackActivity).inflate(R.layout.change_destination_list, null)
            val listView: ListView = dialogView.findViewById(R.id.placesListView)
            listView.adapter = adaptor
            val addPlace: TextView? = dialogView.findViewById(R.id.addPlaces)
            addPlace?.setOnClickListener { startActivity(Intent(this@TrackActivity, EditMyPlace::class.java)) }
            val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(this@TrackActivity)
                .setView(dialogView)
                .setNegativeButton(getString(R.string.dismiss)) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            val alertDialog = builder.show()
            // On a pick, the destination is stored and the distance is recalculated at once if any
            // update has arrived. The choice is then saved under prefTag as JSON so onCreate can
            // restore it, the dialog closes and the label is updated.
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                destinationPlace = destinationsList[position]
                if (lastLocationUpdate != null)
                    updateDistanceAndTime(lastLocationUpdate!!)
                val json = Gson().toJson(destinationPlace)
                Utils.putStringValue(prefTag, json)
                alertDialog.dismiss()
                binding.changeDestination.text = getString(R.string.distance_from, destinationPlace!!.placeName)
            }
        }

    }

    /**
     * Kept so stopHandler can remove this exact callback. All of its work runs on the main looper.
     */
    var runnable: Runnable? = null
    var handler = Handler(Looper.getMainLooper())

    /**
     * Clearing pending callbacks first means repeated starts (from onMapReady, the Start button
     * and onResume) never stack two loops. Each run reposts itself, giving a 5 s period. For a
     * tracked device whose manufacturer matches the checked value, it resends an FCM
     * "RealtimeTracking" message while the 5-minute window is open and the last update is over 8 s
     * old. When the window has passed, it stops the loop and clears the listener node. Example:
     * start at 0 s; at a tick 305 s later, 305000 ≥ 300000, so the loop ends without reposting.
     */
    private fun startHandler() {
        handler.removeCallbacksAndMessages(null)
        runnable = Runnable {
            System.out.println("NSE callback for handler")
            val manufacturer = lastLocationUpdate?.uid?.let {
                Utils.getUidManufacturer(it)
            }
            if (manufacturer == "Apple" && lastLocationUpdate != null) {
                // If no start time is stored, the default is now, so the elapsed time is about 0
                // and the window counts as open.
                val startOfTracking = Utils.getLongValue("rttTrackingStartTime" + lastLocationUpdate?.uid, System.currentTimeMillis())
                if (System.currentTimeMillis() - startOfTracking < trackingDurationInMinutes * 60 * 1000) {
                    // A missing timestamp defaults to now, which never exceeds the 8000 ms
                    // staleness limit, so no push is sent.
                    val lastUpdated = lastLocationUpdate?.updateTimeStamp?.get(Constants.firebase_update_timestamp)
                        ?: System.currentTimeMillis()
                    // While tracking is active, ask the device again when its last update is stale
                    if (System.currentTimeMillis() - lastUpdated > 8000) {
                        System.out.println("NSE rtt pushing new message to start realtime tracking")
                        val fcmMessage = JSONObject()
                        fcmMessage.put("title", "RealtimeTracking")
                        lastLocationUpdate?.uid?.let {
                            FCMUtils().makeMessage(it, fcmMessage, true, true)
                        }
                    }
                } else {
                    // Stops the loop before writing, then returns early so the icon refresh and
                    // repost below are skipped.
                    stopHandler()
                    val reference = lastLocationUpdate?.uid?.let {
                        FirebaseDatabase.getInstance().reference
                            .child("realTimeListenersI")
                            .child(it).child(Utils.getUid())
                    }
                    // Passes null as the value for realTimeListenersI/<tracked>/<viewer>. Both
                    // result callbacks do nothing.
                    Presenter.taskForSETRequest(reference!!, null, object : Presenter.PresenterCallback{
                        override fun onSuccess(result: HashMap<String?, String?>?) {

                        }

                        override fun onFailure(e: Exception?, errorMessage: String?) {

                        }

                    })
                    return@Runnable
                }
            }
            // Runs on every tick for any manufacturer. getTrackIcon returns a bitmap now, and its
            // callback sets the icon again when a later bitmap is ready.
            currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(
                if (lastLocationUpdate != null)
                    Utils.getTrackIcon(lastLocationUpdate!!, this@TrackActivity, miniMode) {
                        currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(it))
                    }
                else null
            ))
            runnable?.let { handler.postDelayed(it, 5000L) }
        }
        runnable?.let { handler.postDelayed(it, 5000L) }
    }

    /**
     * The uid comes from the intent extra, not from lastLocationUpdate. Saving the current time
     * restarts the 5-minute window that the handler loop checks, so pressing Start again extends
     * tracking.
     */
    private fun startRealtimeTracking() {
        val uid = intent.getStringExtra("userPushKey")
        Utils.setRealtimeListener(uid)
        Log.i(TAG, "Realtime tracking started for " + uid)
        val currentTime = System.currentTimeMillis()
        Utils.putLongValue("rttTrackingStartTime" + uid, currentTime)
        startHandler()
    }

    /**
     * Called from the Stop button, from onDestroy, and from onUserLeaveHint on older SDKs. It
     * removes the listener through Utils and halts the loop.
     */
    private fun stopRealtimeTracking() {
        val uid = intent.getStringExtra("userPushKey")
        Log.i(TAG, "Realtime tracking stopped for " + uid)
        Utils.removeRealtimeListener(uid)
        stopHandler()
    }

    /**
     * Preselects the stored frequency (default 10). Choosing another option saves it immediately
     * and closes the dialog, with no confirm step.
     */
    private fun showRealTimeUpdateFrequency() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.realtime_update_freq)
        val window = dialog.window
        // Full width, height fitting the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radioGroup)
        val last = Utils.getIntValue("realtimeUpdateFrequency", 10)
        // The radio ids map to these values: three 3, five 5, ten 10, twenty 20, thirty 30,
        // one_min 60, two_min 120.
        val radioId = getDurationViewId(last)
        radioGroup.check(radioId)
        radioGroup.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.one_min -> setDuration(60, dialog)
                R.id.two_min -> setDuration(120, dialog)
                R.id.five -> setDuration(5, dialog)
                R.id.ten -> setDuration(10, dialog)
                R.id.twenty -> setDuration(20, dialog)
                R.id.thirty -> setDuration(30, dialog)
                R.id.three -> setDuration(3, dialog)
            }
        }
        dialog.show()
    }

    /**
     * Any unmatched value checks "ten". For example, a stored 45 shows ten checked while the
     * stored 45 stays unchanged until a new choice is made.
     */
    private fun getDurationViewId(duration: Int): Int {
        return when (duration) {
            3 -> R.id.three
            5 -> R.id.five
            10 -> R.id.ten
            20 -> R.id.twenty
            30 -> R.id.thirty
            60 -> R.id.one_min
            120 -> R.id.two_min
            else -> R.id.ten
        }
    }

    /**
     * Persists the choice and also reports it through Utils.lastUpdateDurationSet before closing
     * the dialog.
     */
    private fun setDuration(duration: Int, dialog: Dialog) {
        Utils.putIntValue("realtimeUpdateFrequency", duration)
        Utils.lastUpdateDurationSet(duration)
        dialog.dismiss()
    }

    /**
     * removeCallbacksAndMessages(null) clears everything posted to this handler. The 2000 ms
     * circle restore in drawCoordinates uses its own Handler, so it is not cancelled here.
     */
    private fun stopHandler() {
        System.out.println("Removed callback")
        runnable?.let {
            handler.removeCallbacks(it)
        }
        handler.removeCallbacksAndMessages(null)
    }

    private fun setMyAddress() {
        val lng = sharedPreferences.getString(Constants.longitude, "27")?.toDouble()
        val lat = sharedPreferences.getString(Constants.latitude, "80")?.toDouble()
        if (lng != null && lat != null)
            setAddress(LatLng(lat, lng), addressI!!, Utils.getUid())
    }

    /**
     * Acts only when the update includes a battery value. An errorCode of 0 sets up the SMS
     * option; any other code shows error fixes, except for devices whose manufacturer matches the
     * excluded value.
     */
    private fun setupError(update: ModelLocation) {
        val exclaim: ImageView = findViewById(R.id.exclaim)
        if (update.battery != null) {
            if (update.errorCode == 0)
                UserValidation.setupSMS(update, exclaim, this)
            else
                if (update.manufacturer != "Apple")
                    UserValidation.setupErrorFixes(update, this, exclaim)
        }

    }

    /**
     * mMap is assigned before everything else because every step below uses it. The circle id is
     * read from preferences under a key that includes the Firebase uid, so a signed-in user is
     * required.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings.setAllGesturesEnabled(true)
        UserValidation.setupMap(mMap, this)
        mMap.setOnCameraIdleListener { onCameraMove() }
        startRealtimeTracking()
        UserValidation.addLabelsAndPlaces(mMap, this)
        val sharedPreferences = Utils.getPrefs()
        val circleId = sharedPreferences.getString("selectedCircle" + FirebaseAuth.getInstance().uid!!, "")
        if (circleId != null && userPushKey != null) {
            // The view model is keyed to the selected circle and the tracked uid. Its
            // liveCoordinates LiveData supplies each location update to the observer below.
            val model: TrackViewModel = ViewModelProviders.of(this, MyViewModelFactory(this.application, circleId, userPushKey!!)).get(TrackViewModel::class.java)
            // For each non-null update: load the photo once, store the update in both fields, and
            // replace a negative accuracy with 20 so the circle radius is never negative. Then
            // draw it. For another user it also refreshes distance, time and the chat button. For
            // the viewer's own uid it hides the second info block.
            model.liveCoordinates.observe(this, { update: ModelLocation? ->
                if (update == null) return@observe
                if (!photoSetOnce) {
                    val url = update.userImageUrl
                    Glide.with(this@TrackActivity.applicationContext)
                        .applyDefaultRequestOptions(RequestOptions.circleCropTransform())
                        .load(url).into(binding.otherImage)
                    photoSetOnce = true
                }
                lastLocationUpdate = update
                if (update.accuracy.toDouble() < 0.0) update.accuracy = 20f
                loc = update
                drawCoordinates(update)
                val uid = update.uid
                if (uid != FirebaseAuth.getInstance().uid) {
                    val userName = update.userName!!
                    if (userName.split("\\w+").toTypedArray().size > 1) {
                        val firstName = userName.substring(0, userName.indexOf(' '))
                    }
                    infoTextView?.text = getString(R.string.delayed_location_info)
                    setupPolylines(update)
                    updateDistanceAndTime(update)
                    // The chat listener is rebound on every update, so it always opens the chat
                    // with the latest uid and name.
                    findViewById<ImageButton>(R.id.chat).setOnClickListener { v: View? ->
                        val intent = Intent(this@TrackActivity, ChatFullScreen::class.java)
                        intent.putExtra(Constants.sendToUid, update.uid)
                        intent.putExtra(Constants.isAGroup, false)
                        intent.putExtra(Constants.sendToName, update.userName)
                        startActivity(intent)
                    }
                } else findViewById<LinearLayout>(R.id.blockII).visibility = View.GONE
            })
        }
        // A tap marks the map as moved, so the first marker placement will not jump the camera.
        mMap.setOnMapClickListener { movedMapOnce = true }
        // For a marker whose tag contains "(place)", the first tap shows its info window and a tap
        // while it is shown recenters the camera and resumes following. Every marker tap also
        // fills in the distance texts. Returning false keeps the map's default marker-click
        // behaviour.
        mMap.setOnMarkerClickListener { marker: Marker ->
            dontZoom = true
            if (marker.tag?.toString().orEmpty().contains("(place)")) {
                if (!marker.isInfoWindowShown) marker.showInfoWindow() else {
                    followMarker = true
                    moveToCurrentLocation(marker.position, false)
                }
            }
            setDistances(marker.position, marker.title)
            false
        }
        mMap.setOnPoiClickListener { pointOfInterest: PointOfInterest ->
            var title: String = pointOfInterest.name
            // Long names are cut to their first 15 characters; a 20-character name keeps only
            // characters 0–14.
            if (title.length > 15) title = title.substring(0, 15)
            setDistances(pointOfInterest.latLng, title)
        }
        // Recenters on the tracked marker with animation and turns following back on.
        binding.zoomOut.setOnClickListener {
            if (currentMarker != null && currentMarker!!.position != null) {
                moveToCurrentLocation(currentMarker!!.position, true)
            }
            followMarker = true
        }
        // Hides itself, removes any route and marks it deleted, then recenters on loc without
        // animation.
        findViewById<ImageButton>(R.id.delete).setOnClickListener { v: View? ->
            findViewById<ImageButton>(R.id.delete).visibility = View.GONE
            if (polyline != null) {
                routeDeleted = true
                polyline!!.remove()
            }
            if (loc != null) {
                val latLng = loc?.let { LatLng(loc!!.latitude, it.longitude) }
                moveToCurrentLocation(latLng!!, false)
            }
        }

    }

    /**
     * Changes only the camera target and keeps the current zoom level.
     */
    private fun moveToCurrentLocation(currentLocation: LatLng, animate: Boolean) {
        val cu = CameraUpdateFactory.newLatLng(currentLocation)
        if (animate)
            mMap.animateCamera(cu)
        else
            mMap.moveCamera(cu)
    }

    /**
     * Runs each time the camera comes to rest. Following continues only if the camera target is
     * within 50 m of the last update. For example, panning 200 m away stops following until
     * zoomOut is pressed. Before any update arrives, following stays unchanged.
     */
    private fun onCameraMove() {
        println("Camera moved")
        val camTarget = mMap.cameraPosition.target
        val middle = Location("")
        middle.latitude = camTarget.latitude
        middle.longitude = camTarget.longitude
        if (lastLocationUpdate != null) {
            val destination = Location("")
            destination.longitude = lastLocationUpdate!!.longitude
            destination.latitude = lastLocationUpdate!!.latitude
            followMarker = destination.distanceTo(middle) <= 50
        }
    }

    /**
     * The first call (currentMarker still null) creates the marker and circle, does the one-time
     * zoom-18 move, sets updateTime and requests the address. Later calls animate the marker,
     * follow if allowed, refresh the icon, collapse the circle to radius 0 and restore it after 2
     * s. The update's timestamp map must contain the firebase_update_timestamp key, because it is
     * read with !!.
     */
    private fun drawCoordinates(update: ModelLocation) {
        nameII.text = update.userName
        binding.nameMini.text = update.userName
        setupError(update)
        latLng = LatLng(update.latitude, update.longitude)
        if (currentMarker == null) {
            currentMarker = mMap.addMarker(MarkerOptions()
                    .position(latLng!!)
                    .title(update.userName))
            currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(
                Utils.getTrackIcon(update, this, miniMode) {
                    currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(it))
                }
            ))
            val cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng,
                    18.toFloat())
            if (!movedMapOnce) {
                mMap.moveCamera(cameraPosition)
                movedMapOnce = true
            }
            // fillColor is called twice; the later call (purple, alpha 29) is the fill that takes
            // effect.
            val circleOptions = CircleOptions().center(latLng!!)
            circleOptions.strokeColor(Color.argb(80, 153, 255, 204))
            circleOptions.fillColor(Color.argb(80, 153, 255, 204))
            circleOptions.radius(update.accuracy.toDouble())
            circleOptions.strokeWidth(1f)
            circleOptions.fillColor(Color.argb(29, 122, 91, 254))
            mapCircle = mMap.addCircle(circleOptions)
            val ts = update.updateTimeStamp!!.get(Constants.firebase_update_timestamp)!!
            updateTime = Utils.setTime(ts) + " ~ "
            // Passing the tracked uid makes displayView write into the second address row.
            if (update.uid != null) setAddress(currentMarker?.position, addressII!!, update.uid)
        } else {
            // Moves the marker along a spherical interpolation from its old position to the new
            // one.
            MarkerAnimation.animateMarkerToGB(currentMarker!!, latLng!!, LatLngInterpolator.Spherical())
            if (followMarker) moveToCurrentLocation(latLng!!, true)
            currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(
                Utils.getTrackIcon(update, this, miniMode) {
                    currentMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(it))
                }
            ))
            // Shrink the accuracy circle, then restore it at the new position after a short delay
            if (mapCircle != null) {
                mapCircle!!.center = latLng!!
                mapCircle?.radius = 0.0
            }
            // After 2000 ms the circle and address are restored from the update captured here,
            // not from any newer one.
            Handler(Looper.getMainLooper()).postDelayed({
                if (mapCircle != null) {
                    // The centre comes from the latLng field at run time, while the radius and
                    // timestamp come from the update captured when this was posted.
                    mapCircle!!.center = latLng!!
                    mapCircle!!.radius = update.accuracy.toDouble()
                    val ts = update.updateTimeStamp!!.get(Constants.firebase_update_timestamp)!!
                    updateTime = Utils.setTime(ts) + " ~ "
                    if (update.uid != null) setAddress(currentMarker?.position, addressII!!, update.uid)
                }
            }, 2000)
        }
        // Rebound on every draw, so it passes the coordinates of the latest update, as nullable
        // extras, to EditMyPlace.
        binding.addNewPlace.setOnClickListener {
            val intent = Intent(this@TrackActivity, EditMyPlace::class.java)
            intent.putExtra(Constants.latitude, lastLocationUpdate?.latitude)
            intent.putExtra(Constants.longitude, lastLocationUpdate?.longitude)
            startActivity(intent)
        }
    }

    /**
     * Computes straight-line distances with Location.distanceTo from the viewer's stored position
     * and from the tracked user's last position (fixed defaults if there is none) to the tapped
     * point. Each text, when tapped, opens a maps query at its own origin point, not at the tapped
     * target.
     */
    private fun setDistances(position: LatLng, title: String?) {
        distancesSet = true
        val myLongitude = sharedPreferences.getString(Constants.longitude, "27")?.toDouble()
        val myLatitude = sharedPreferences.getString(Constants.latitude, "80")?.toDouble()
        val mine = Utils.convertLocationFromLatlng(LatLng(myLatitude!!, myLongitude!!))
        val theirLat = lastLocationUpdate?.latitude ?: 27.0
        val theirLng = lastLocationUpdate?.longitude ?: 80.0
        val their = Utils.convertLocationFromLatlng(LatLng(theirLat, theirLng))
        val target = Utils.convertLocationFromLatlng(position)
        val distanceFromMe = mine.distanceTo(target)
        val distanceFromThem = their.distanceTo(target)
        binding.myDistance.text = getString(R.string.away_from, Utils.getLargeDistance(distanceFromMe), title)
        binding.othersDistance.text = getString(R.string.away_from, Utils.getLargeDistance(distanceFromThem), title)
        binding.myDistance.setOnClickListener {
            val uri = "http://maps.google.com/maps?q=loc:" + mine.latitude + "," + mine.longitude
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(i)
        }
        binding.othersDistance.setOnClickListener {
            val uri = "http://maps.google.com/maps?q=loc:" + their.latitude + "," + their.longitude
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(i)
        }
    }

    /**
     * Puts both distance texts back to their prompt. onBackPressed calls it after a marker tap.
     */
    private fun resetDistanceValues() {
        binding.myDistance.text = getString(R.string.tap_any_marker)
        binding.othersDistance.text = getString(R.string.tap_any_marker)
    }

    /**
     * Caches view references, makes the info card dismissible, loads the viewer's own photo
     * cropped to a circle, and then attaches the track-status listener.
     */
    private fun initViews() {
        addressI = findViewById(R.id.addressI)
        nameI = findViewById(R.id.nameI)
        trackStatus = findViewById(R.id.trackStatus)
        addressII = findViewById(R.id.addressII)
        nameII = findViewById(R.id.nameII)
        infoCardContainer = findViewById(R.id.InfoCard)
        dismiss = findViewById(R.id.dismiss)
        dismiss?.setOnClickListener { infoCardContainer?.visibility = View.GONE }
        infoTextView = findViewById(R.id.infoText)
        val mAuth = FirebaseAuth.getInstance()
        val uri: Uri? = mAuth.currentUser?.photoUrl
        val builder = Glide.with(applicationContext).applyDefaultRequestOptions(RequestOptions.circleCropTransform()).load(uri)
        builder.into(binding.myImage)
        setupTrackStatus()
    }

    /**
     * Listens on realTimeListenersI/<tracked>/<viewer>. If the node exists, the button reads STOP
     * in yellow; otherwise it reads Start in white. The click action is decided by comparing the
     * current label with the Start string. Stop disables the button, stops tracking and finishes
     * the activity. Without the extra, no reference is built and no listener is attached.
     */
    private fun setupTrackStatus() {
        val trackedUid = intent.getStringExtra("userPushKey")
        trackStatusRef = trackedUid?.let { userPushKey ->
            FirebaseDatabase.getInstance().reference
                .child("realTimeListenersI")
                .child(userPushKey)
                .child(Utils.getUid())
        }
        trackStatusListener = trackStatusRef?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                trackStatus.visibility = View.VISIBLE
                if (snapshot.exists()) {
                    trackStatus.setTextColor(resources.getColor(R.color.quantum_googyellow100))
                    trackStatus.text = getString(R.string.STOP)
                } else {
                    trackStatus.setTextColor(resources.getColor(R.color.white))
                    trackStatus.text = getString(R.string.Start)
                }
                trackStatus.setOnClickListener {
                    if (trackStatus.text == getString(R.string.Start)) {
                        startRealtimeTracking()
                    } else {
                        trackStatus.isEnabled = false
                        stopRealtimeTracking()
                        finish()
                    }

                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    /**
     * Straight-line distance with a time estimate at 15 m/s. Example: 9000 m gives 600 s, so hour
     * 0.17, minute 10, second 0, shown as "10 mins, 0 secs". Below 100 m, or under one minute
     * (e.g. 500 m gives 33 s), the "one min away" text is shown. Hours and minutes are whole parts
     * (floored), seconds are rounded, and hours wrap at 24.
     */
    private fun updateDistanceAndTime(update: ModelLocation) {
        // The origin is the viewer's stored position, or the chosen place when it is not "you".
        // Only "you" gets the away_from_you label. Further example: 54000 m gives 3600 s, hour
        // exactly 1.0, shown as "1 hr, 0 mins". 90000 m gives 6000 s, hour 1.67, so it falls
        // through to "1 hrs, 40 mins".
        val distanceTextView = findViewById<TextView>(R.id.distance)
        val durationTextView = findViewById<TextView>(R.id.duration)
        val distanceView = findViewById<LinearLayout>(R.id.drivingSteps)
        val theirLatitude = update.latitude
        val theirLongitude = update.longitude
        val their = Utils.convertLocationFromLatlng(LatLng(theirLatitude, theirLongitude))
        val sharedPreferences = getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)
        val myLongitude = sharedPreferences.getString(Constants.longitude, "27")!!.toDouble()
        val myLatitude = sharedPreferences.getString(Constants.latitude, "80")!!.toDouble()
        var mine = Utils.convertLocationFromLatlng(LatLng(myLatitude, myLongitude))
        if (destinationPlace != null && destinationPlace!!.geofenceId != "you") {
            mine = Utils.convertLocationFromLatlng(LatLng(destinationPlace!!.latitude, destinationPlace!!.longitude))
        }
        val distance = mine.distanceTo(their)
        if (destinationPlace?.geofenceId == "you") {
            distanceTextView?.text = getString(R.string.away_from_you, Utils.getLargeDistance(distance))
        } else distanceTextView?.text = getString(R.string.time_away, Utils.getLargeDistance(distance))
        binding.distanceAwayMini.text = getString(R.string.away_from, Utils.getLargeDistance(distance), destinationPlace?.placeName)
        if (distance > 100) {
            val duration = distance / 15
            Log.e(TrackActivity::class.java.simpleName, "Duration and distance are $duration and $distance")
            var time = ""
            val second = duration % 60.toFloat()
            val minute = duration / 60 % 60.toFloat()
            val hour = duration / 3600 % 24.toFloat()
            val secondsArc = second.roundToInt()
            val minArc = minute.toInt()
            val hourArc = hour.toInt()
            if (hour < 1) {
                time = if (minute < 1) {
                    getString(R.string.one_min_away)
                } else "$minArc mins, $secondsArc secs"

            } else if (hour <= 1) time = "$hourArc hr, $minArc mins"
            else time = "$hourArc hrs, $minArc mins"
            // The only way time equals the one-min string is the under-a-minute branch. That
            // string is shown on its own, and any other value is wrapped in time_away.
            if (time != getString(R.string.one_min_away)) {
                durationTextView.text = getString(R.string.time_away, time)
            } else {
                durationTextView.text = getString(R.string.one_min_away)
            }
        } else durationTextView.text = getString(R.string.one_min_away)
        // Both the block and the distance text open a maps query at the tracked user's position.
        distanceView.setOnClickListener {
            val uri = "http://maps.google.com/maps?q=loc:" + their.latitude + "," + their.longitude
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(i)
        }
        distanceTextView?.setOnClickListener {
            val uri = "http://maps.google.com/maps?q=loc:" + their.latitude + "," + their.longitude
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(i)
        }
    }

    /**
     * Built with a null handler, so results can arrive on a thread other than the main one.
     * runOnUiThread moves the view update onto the main thread. Results without an address are
     * ignored.
     */
    inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val address = resultData.getString("ADDRESS")
            val uid = resultData.getString("UID")
            if (address != null) {
                runOnUiThread { displayView(address, uid) }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. It refreshes the viewer's own row
     * whenever the stored longitude changes.
     */
    var listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == Constants.longitude) {
            refreshMyStats()
        }
    }

    /**
     * The "you" label is written only when the Firebase user has a display name. The address is
     * refreshed in every case.
     */
    private fun refreshMyStats() {
        if (FirebaseAuth.getInstance().currentUser?.displayName != null)
            nameI?.text = getString(R.string.you)
        setMyAddress()
    }

    /**
     * Only the location and uid are passed on. The result is routed to a row by uid inside
     * displayView.
     */
    private fun setAddress(latlng: LatLng?, address: TextView, uid: String?) {
        getAddressForLocation(Utils.convertLocationFromLatlng(latlng), uid)
    }

    /**
     * Each request gets a fresh receiver. The service receives the receiver, the location and the
     * uid, and sends the uid back with the address so the result can be matched to the right row.
     */
    private fun getAddressForLocation(location: Location, uid: String?) {
        mReceiver = AddressReceiver(null)
        val intent = Intent(this, FetchAddressForHistoryIntentService::class.java)
        intent.putExtra("CURRENT_LOCATION_RECEIVER", mReceiver)
        intent.putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", location)
        intent.putExtra("UID", uid)
        startService(intent)
    }

    /**
     * The viewer's uid fills the first row. For the tracked user, an address already carried in
     * the location is preferred, GPS-disabled text gets its own label, and an unknown address
     * triggers a local lookup. Nothing is written until updateTime is set by drawCoordinates.
     */
    private fun displayView(address: String, uid: String?) {
        // The check is made on loc, the latest update, not on the address passed in. The passed
        // address is shown for the tracked user only when loc carries no address of its own. The
        // fallback lookup through Utils.getAddress returns on another callback and is moved to the
        // UI thread before writing.
        if (uid != null) {
            if (uid == Utils.getUid()) {
                findViewById<TextView>(R.id.addressI).text = getString(R.string.presently) + " @" + address
            } else {
                val addressII = findViewById<TextView>(R.id.addressII)
                if (loc != null && loc?.address != null) {
                    if (loc?.address?.contains("GPS/Locations disabled") ?: false || loc?.address?.contains(getString(R.string.gps)) ?: false) {
                        if (updateTime != null) {
                            addressII.text = updateTime!! + getString(R.string.gps_locations_disabled_)
                            binding.addressMini.text = getString(R.string.gps_locations_disabled_)
                        }
                    } else if (updateTime != null && (loc?.address != getString(R.string.unknown_address))) {
                        addressII.text = updateTime + " @" + loc?.address
                        binding.addressMini.text = loc?.address
                    } else if (updateTime != null) {
                        val location = Location("")
                        location.latitude = loc!!.latitude
                        location.longitude = loc!!.longitude
                        Utils.getAddress(location, this) { locAddress: String? ->
                            runOnUiThread {
                                val realAddress = "$updateTime @$locAddress"
                                addressII.text = realAddress
                                binding.addressMini.text = locAddress
                            }
                        }
                    }
                } else if (updateTime != null) {
                    addressII.text = updateTime + " @" + address
                    binding.addressMini.text = address
                }
            }
        }
    }

    /**
     * Entering picture-in-picture hides the full layout, shows the compact info, switches to the
     * mini icon through drawCoordinates and moves the camera to zoom 16 without animation. If no
     * update exists yet, it returns after changing the views. Leaving restores the views and
     * redraws with miniMode false.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        if (isInPictureInPictureMode) {
            binding.toolbar.visibility = View.GONE
            binding.card.visibility = View.GONE
            binding.trackStatus.visibility = View.GONE
            binding.actionButtons.visibility = View.GONE
            binding.zoomOut.visibility = View.GONE
            binding.slider.visibility = View.GONE
            binding.miniModeInfo.visibility = View.VISIBLE
            binding.miniModeAwayDistance.visibility = View.VISIBLE
            binding.extraInfo.visibility = View.GONE
            miniMode = true
            lastLocationUpdate?.let { drawCoordinates(it) }
            val latitude = lastLocationUpdate?.latitude ?: return
            val longitude = lastLocationUpdate?.longitude ?: return
            val cu = CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 16f)
            mMap.moveCamera(cu)
        } else {
            miniMode = false
            binding.extraInfo.visibility = View.VISIBLE
            binding.miniModeInfo.visibility = View.GONE
            binding.miniModeAwayDistance.visibility = View.GONE
            binding.toolbar.visibility = View.VISIBLE
            binding.card.visibility = View.VISIBLE
            binding.trackStatus.visibility = View.VISIBLE
            binding.actionButtons.visibility = View.VISIBLE
            binding.zoomOut.visibility = View.VISIBLE
            binding.slider.visibility = View.VISIBLE
            lastLocationUpdate?.let {
                movedMapOnce = false
                drawCoordinates(it)
            }
        }
    }

    private fun showInfoDialog() {
        MaterialAlertDialogBuilder(this)
            .setView(R.layout.autocut_dialog)
            .setPositiveButton(getString(R.string.okay), ShownDialogDismissListener)
            .show()
    }

    /**
     * The info dialog keeps appearing on each start until the "shownTrackActivityDialog" flag is
     * set. The back image behaves like the second back press.
     */
    override fun onStart() {
        super.onStart()
        if (!Utils.getValue("shownTrackActivityDialog")) {
            showInfoDialog()
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Resumes listening for the viewer's own position changes and restarts the 5 s loop that
     * onStop halted.
     */
    override fun onResume() {
        super.onResume()
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        startHandler()
    }

    /**
     * Above API N it requests picture-in-picture using the screen's width plus 2 against its
     * height. For example, 1080×2340 gives a ratio of 1082/2340. The request is made only from API
     * O, so API N_MR1 does nothing. At API N and below, it stops realtime tracking instead, and
     * any exception is swallowed.
     */
    override fun onUserLeaveHint() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val width = size.x + 2
            val height = size.y
            val ratio = Rational(width, height)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val pipParams = PictureInPictureParams.Builder().setAspectRatio(ratio).build()
                enterPictureInPictureMode(pipParams)
            }
        } else {
            try {
                stopRealtimeTracking()
            } catch (e: Exception) {
                System.out.print("Error occured in stopping realtime tracking")
            }
        }
    }

    private fun setupPolylines(update: ModelLocation, drawRoute: Boolean = false) {
    }

    /**
     * Volley GET request. The text of the first leg of the first route fills in the distance and
     * duration views. With drawRoute, lineOptions is rebuilt for each parsed path, so the added
     * polyline and the bounds come from the last path. Any exception while parsing leaves the
     * earlier texts in place. A network error falls back to the straight-line estimate.
     */
    private fun callDirectionsApi(url: String, update: ModelLocation, drawRoute: Boolean) {
        val jsObjRequest = JsonObjectRequest(Request.Method.GET, url, null, { response: JSONObject ->
            var allPoints = ArrayList<LatLng?>()
            var lineOptions = PolylineOptions()
            val routes: List<List<HashMap<String, Double>>>?
            try {
                val parser = PathJSONParser()
                routes = parser.parse(response)
                val jRoutes = response.getJSONArray("routes")
                val jLegs: JSONArray
                val jLeg: JSONObject
                val jDistance: JSONObject
                val jDuration: JSONObject
                jLegs = (jRoutes.get(0) as JSONObject).getJSONArray("legs")
                jLeg = jLegs.get(0) as JSONObject
                jDistance = jLeg.getJSONObject("distance")
                val distance = jDistance.getString("text")
                jDuration = jLeg.getJSONObject("duration")
                val duration = jDuration.getString("text")
                val distanceText = getString(R.string.away_from_you, distance)
                val durationText = getString(R.string.to_reach, duration)
                val distanceTextView = findViewById<TextView>(R.id.distance)
                distanceTextView.text = distanceText
                val time = findViewById<TextView>(R.id.duration)
                time.text = durationText
                if (drawRoute) {
                    var points: List<HashMap<String, Double>>
                    if (routes != null && !routes.isEmpty()) for (path in routes) {
                        points = path
                        allPoints = ArrayList()
                        lineOptions = PolylineOptions()
                        for (point in points) {
                            val lat: Double = point["lat"]!!
                            val lng: Double = point["lng"]!!
                            allPoints.add(LatLng(lat, lng))
                        }
                        lineOptions.addAll(allPoints)
                        lineOptions.width(5f)
                        lineOptions.color(Color.parseColor("#7968fb"))
                    }
                    if (polyline != null)
                        polyline!!.remove()
                    polyline = mMap.addPolyline(lineOptions)
                    val builder = LatLngBounds.Builder()
                    for (m in allPoints) builder.include(m)
                    // The 220 px padding keeps the route away from the screen edges when zoom_out
                    // animates to these bounds.
                    val zoom = CameraUpdateFactory.newLatLngBounds(builder.build(), 220)
                    if (!animatedMapOnce && !routeDeleted) {
                    }
                    findViewById<ImageButton>(R.id.zoom_out).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.zoom_out).setOnClickListener { mMap.animateCamera(zoom) }
                }
            } catch (e: Exception) {
            }
        }) { error: VolleyError ->
            Log.e("Track Acitivity", " Google directions failed " + error.localizedMessage)
            updateDistanceAndTime(update)
        }

        // A new request queue is created on every call, using the application context from the
        // Facebook SDK.
        Volley.newRequestQueue(FacebookSdk.getApplicationContext()).add(jsObjRequest)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no preference callbacks arrive while the
        // screen is paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
        Log.e(TAG, "On Pause called")
    }

    /**
     * Only the handler loop stops here. The realtime listener and the Firebase status listener
     * stay active until onDestroy.
     */
    override fun onStop() {
        println("NSE stop called, removing callbacks")
        super.onStop()
        stopHandler()
    }

    /**
     * Ends tracking of this user and detaches the status listener, so no further callbacks reach
     * the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG,"On destroy called")
        stopRealtimeTracking()
        trackStatusListener?.let { trackStatusRef?.removeEventListener(it) }
    }
}
