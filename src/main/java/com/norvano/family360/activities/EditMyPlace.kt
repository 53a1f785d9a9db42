/*
 * Lets a user pick a point on a map, set a circle radius, name and icon, and save it as a place of
 * the currently selected circle, or edit or delete a place passed in the launching intent.
 * onCreate wires the views, onMapReady chooses the starting point and mode, and each camera stop
 * redraws the marker and circle, reverse-geocodes the point and checks it against the cached
 * places for overlap. savePlace validates the form and either writes a new place with alert
 * entries for every member or sets an existing one, then refreshes the cache and closes. In edit
 * mode the screen also lists the other members with their arrival and departure alerts, a local
 * show-on-map switch and a delete action shown only to users allowed to edit. Every resume
 * rechecks the subscription and sends non-subscribers whose circle already has more than one place
 * to the purchase screen.
 */
package com.norvano.family360.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.adaptors.IconsForPlaceListAdaptor
import com.norvano.family360.adaptors.MemberPlaceAlertAdaptor
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.dataModels.PlaceIcon
import com.norvano.family360.databinding.EditPlaceBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.other.WorkaroundMapFragment
import com.norvano.family360.services.FetchAddressForHistoryIntentService

import kotlin.math.ln

/**
 * Manages the adding or editing of places.
 * When editing, it also lets the user manage arrival and departure alerts of the members of the circle.
 */

class EditMyPlace : FragmentActivity(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveListener, IconsForPlaceListAdaptor.IconClicked {

    /**
     * Set in onMapReady; mapInit, the camera callbacks and the seek bar all dereference it, so
     * none of them may run before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * The radius circle around the camera target; it is assigned only in onCameraIdle, so both
     * save buttons do nothing until the camera has settled once.
     */
    var circle: Circle? = null

    /**
     * Marker at the chosen point; onCameraMove removes it and sets it to null, and onCameraIdle
     * adds it again, so it is null while the map is being dragged.
     */
    private var holderMarker: Marker? = null
    /**
     * Point that savePlace stores; set by mapInit and then, on each camera stop, to the marker
     * position.
     */
    private var latLng: LatLng? = null
    /**
     * Circle radius in metres; onMapReady starts it at 150 or at the edited place's radius, and
     * the seek bar sets it to progress × 20, so progress 12 gives 240 m.
     */
    private var radius = 0f
    private var seekBar: SeekBar? = null

    /**
     * Replaced by a new receiver on each address request; results come back through
     * AddressReceiver.
     */
    private var mReceiver: AddressReceiver? = null

    /**
     * Created in checkForPremium, which onResume calls; showProgress and dismissProgress
     * dereference progressBarHolder with !! and rely on that call having happened first.
     */
    var inAnimation: AlphaAnimation? = null
    var progressBarHolder: FrameLayout? = null

    /**
     * Id of the place being edited, null when adding; savePlace reuses it as the place id so the
     * set call writes the same node.
     */
    var editGeofenceId: String? = null
    private var toolbarTitle: TextView? = null
    /**
     * True unless the edited place has a creator id that differs from the current user; when
     * false, saving shows an alert and delete is hidden, while the member alert list is still
     * shown.
     */
    private var hasEditingPermission = true

    /**
     * Matched in onActivityResult to recognise the place-search result.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 11
    var outAnimation: AlphaAnimation? = null
    /**
     * Set by the first onCameraMove; until then onCameraIdle skips the reverse-geocoding request.
     */
    var movedOnce = false
    /**
     * True only when onMapReady takes the geofence extra without coordinate extras; selects set
     * over update in savePlace and decides which button the overlap check hides.
     */
    var isEditingGeofence = false
    /**
     * Place passed in the intent; its id is excluded from the overlap check and its fields
     * pre-fill the form.
     */
    var geofence: ModelGeofence? = null
    /**
     * Icon code saved with the place; 0 and any code getIcon doesn't list show the home icon.
     */
    var placeIconCode = 0
    /**
     * Kept so iconClicked can close the picker once a choice is made.
     */
    var iconForPlaceDialog: AlertDialog? = null
    lateinit var binding: EditPlaceBinding

    /**
     * Inflates the data-bound layout and wires the map, toolbar and icon picker; the mode-specific
     * setup waits for onMapReady, which runs later through getMapAsync.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.edit_my_place)
            seekBar = findViewById(R.id.radius)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        // Looked up as WorkaroundMapFragment so its touch callback can be hooked below; if the
        // fragment is missing, getMapAsync is never called and onMapReady never runs.
        val mapFragment =
                supportFragmentManager.findFragmentById(R.id.map) as WorkaroundMapFragment?
        if (mapFragment != null) {
            mapFragment.getMapAsync(this)
        }

        findViewById<View>(R.id.map_type).setOnClickListener {
            UserValidation.showMapTypeSelectorDialog(this@EditMyPlace, mMap)
        }


        findViewById<View>(R.id.back).setOnClickListener { view: View? ->
            goBack()
        }

        toolbarTitle!!.text = getString(R.string.add_a_place)
        if (mapFragment != null) {
            // While the map is touched, the enclosing scroll view is told not to intercept, so
            // vertical drags pan the map instead of scrolling the form.
            mapFragment.setListener(object : WorkaroundMapFragment.OnTouchListener {
                override fun onTouch() {
                    binding.mScrollView.requestDisallowInterceptTouchEvent(true)
                }
            })
        }

        binding.selectIcon.setOnClickListener {
            showSelectIconDialog()
        }

        // Starts in add mode; onMapReady switches to the manage views only when an existing place
        // is being edited.
        hideManageViews()

    }

    /**
     * Shows the progress overlay, then reads a local subscription flag. Non-subscribers get a
     * single read of the current circle's Geofences node: with 0 or 1 children they may stay, with
     * 2 or more the screen opens PremiumPurchases and finishes. Example: a circle with 3 places
     * sends a non-subscriber away, whether they came to add or to edit.
     */
    private fun checkForPremium() {
        progressBarHolder = findViewById<View>(R.id.progressBarHolder) as FrameLayout
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation!!.duration = 200
        progressBarHolder!!.animation = inAnimation
        progressBarHolder!!.visibility = View.VISIBLE
        val preferences =
            this.getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)
        // The key joins the subscribed prefix to the uid, so each account on the device has its
        // own flag; a missing flag reads as false.
        if (preferences.getBoolean(Constants.subscribed + FirebaseAuth.getInstance().uid, false)) {
            dismissProgress()
        } else {
            val circlekey = Utils.currentSelectedCircle()
            if (circlekey != null) {
                val firebaseInstance = FirebaseDatabase.getInstance()
                val reference = firebaseInstance.reference.child("Geofences").child(circlekey)
                // A one-time read rather than a live listener, so later changes to the node don't
                // trigger the redirect again.
                reference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.childrenCount <= 1) {
                            dismissProgress()
                        } else {
                            dismissProgress()
                            startActivity(
                                Intent(
                                    this@EditMyPlace,
                                    PremiumPurchases::class.java
                                )
                            )
                            finish()
                            Toast.makeText(
                                this@EditMyPlace,
                                getString(R.string.upgrade),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onCancelled(p0: DatabaseError) {}
                })

            }
        }
    }

    /**
     * Fades the overlay out over 200 ms and hides it; called after server responses and by goBack.
     */
    private fun dismissProgress() {
        outAnimation = AlphaAnimation(1f, 0f)
        outAnimation!!.duration = 200
        progressBarHolder!!.animation = outAnimation
        progressBarHolder!!.visibility = View.GONE
    }

    /**
     * Starts the reverse-geocoding service with the point and a fresh receiver; the address
     * arrives later in AddressReceiver and lands in the search box through setAddress.
     */
    private fun getAddressForLocation(location: Location?, uid: String?) {
        // Built with no handler, so onReceiveResult runs on whatever thread sends the result;
        // AddressReceiver therefore posts to the UI thread itself.
        mReceiver = AddressReceiver(null)
        val addressIntent = Intent(this, FetchAddressForHistoryIntentService::class.java)
        addressIntent.putExtra("CURRENT_LOCATION_RECEIVER", mReceiver)
        addressIntent.putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", location)
        addressIntent.putExtra("UID", uid)
        startService(addressIntent)
    }

    /**
     * Add-mode layout: only the save button is visible. Both buttons call savePlace, so the mode
     * only decides which one is shown.
     */
    private fun hideManageViews() {
        binding.next.visibility = View.GONE
        binding.saveButton.visibility = View.VISIBLE
        binding.manageHead.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.showOnMap.visibility = View.GONE
    }

    /**
     * Centres the map on a point at a zoom derived from the current radius, registers this
     * activity for camera move and idle events, records the point for saving, and wires the search
     * box and both save buttons. Used for the start point in onMapReady and for each place picked
     * from search; with a radius of 150 the camera zooms to about 16.65.
     */
    private fun mapInit(googleMap: GoogleMap, longi: Double, lat: Double) {
        val point = LatLng(lat, longi)
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                point,
                getZoomLevel(radius.toDouble())
            )
        )
        // The camera callbacks are attached only here, so onCameraMove and onCameraIdle never fire
        // before the first mapInit.
        googleMap.setOnCameraMoveListener(this)
        googleMap.setOnCameraIdleListener(this)
        latLng = point
        // The later position(point) wins, so the marker sits on the given point rather than the
        // previous camera target.
        holderMarker = googleMap.addMarker(
            MarkerOptions()
                .position(mMap?.cameraPosition?.target!!)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(this, R.layout.holder_marker_layout)))
                .position(point).title(getString(R.string.drag_map))
                .draggable(false)
        )
        val circleOptions = CircleOptions()
        circleOptions
            .center(point)
            .radius(circleOptions.radius)
            .strokeWidth(1f)
            .fillColor(Color.argb(40, 122, 91, 254))
            .strokeColor(
                Color.argb(
                    40,
                    122,
                    91,
                    254
                )
            )
        googleMap.addCircle(circleOptions)

        val startAnime = AlphaAnimation(0f, 1f)
        findViewById<TextView>(R.id.box).setOnClickListener {
            setupAutocomplete()
        }

        // Edit-mode button; the null checks make a tap before the first camera stop do nothing.
        binding.next.setOnClickListener {
            if (latLng != null && circle != null) {
                savePlace(latLng, circle)
            }
        }

        binding.saveButton.setOnClickListener {
            if (latLng != null && circle != null) {
                savePlace(latLng, circle)
            }
        }

    }

    /**
     * Reloads the cached places of the current circle, which the overlap check in onCameraIdle
     * reads; run after each successful save or delete.
     */
    private fun refreshPlacesCache() {
        Refresher.refreshPlacesCache(Utils.currentSelectedCircle())
    }

    /**
     * Validates the form, builds a ModelGeofence from the given point, the circle's radius and the
     * chosen icon, and writes it for the current circle. Permission is checked first, then the
     * name length, and only then is the progress overlay shown, so a short name is rejected
     * without the overlay appearing.
     */
    private fun savePlace(latLng: LatLng?, circle: Circle?) {
        // Non-creators get an alert and leave the screen only if they confirm; nothing is written.
        if (!hasEditingPermission) {
            UserValidation.showAlert(
                this,
                getString(R.string.can_not_save_changes),
                getString(R.string.you_can_only_manage_alerts)
            ) { response: Boolean ->
                if (response) {
                    finish()
                }
            }
            return
        }
        /**
         * Get the form data.
         */
        val placeName = binding.name.text.toString()

        /**
         * A new place is written together with its alert nodes in a single update call.
         * An edited place is written with a set call.
         */

        var placeId = Utils.getUniqueId()
        // Editing reuses the stored id, so the later write goes to the existing node instead of a
        // new one.
        if (editGeofenceId != null) {
            placeId = editGeofenceId!!
        }

        // Checked on the raw text before sanitising: 'Ab' is rejected, 'Gym' is accepted.
        if (placeName.length < 3) {
            Toast.makeText(this, getString(R.string.enter_proper_name), Toast.LENGTH_SHORT).show()
            return
        }
        showProgress()

        // Strips '.', '#', '$', '[' and ']' and turns both kinds of slash into '-', so 'St.
        // Mary/Annex' becomes 'St Mary-Annex'.
        val sanitizedPlace = placeName.replace(".", "").replace("#", "")
            .replace("$", "")
            .replace("[", "")
            .replace("]", "").replace("/", "-")
            .replace("\\", "-")
        val uid = FirebaseAuth.getInstance().uid ?: return
        // A missing point falls back to 0.0; the radius is read from the drawn circle, not from
        // the radius field, and the creator fields record the current user.
        val geofence = ModelGeofence(
            sanitizedPlace,
            placeId,
            latLng?.latitude ?: 0.0,
            latLng?.longitude ?: 0.0,
            circle!!.radius.toFloat(),
            uid,
            Utils.getCurrentUsersName(),
            placeIconCode
        )

        // Without a selected circle there is no path to write to, so the screen closes.
        if (Utils.currentSelectedCircle() == null) {
            Toast.makeText(this, getString(R.string.join_a_circle_first), Toast.LENGTH_SHORT)
                .show()
            finish()
            return
        }

        if (!isEditingGeofence) {
            // Keys are paths from the database root, so the place and its alert nodes can go into
            // the same map.
            val map = HashMap<String, Any>()
            map[References.getGeofence(Utils.currentSelectedCircle()!!, placeId)] = geofence


            //Send message

            val instance = FirebaseAuth.getInstance()
            val timestamp: HashMap<String, Any> = HashMap()
            timestamp[Constants.firebase_update_timestamp] = ServerValue.TIMESTAMP
            val userName = FirebaseAuth.getInstance().currentUser?.displayName
            val senderUid = instance.uid
            val photoUrl = instance.currentUser?.photoUrl?.toString()
            // Built before the member request but sent only after a successful write and only if
            // the notify switch is on.
            val message =
                ModelSpace(userName, photoUrl, getString(R.string.new_place_notif, userName), timestamp, senderUid, null, 5)


            val circleKey = Utils.currentSelectedCircle()
            if (circleKey != null) {
                // Unlike the alert list in edit mode, this gives every member of the circle an
                // entry, the current user included.
                Presenter.taskForGETListRequest(
                    References.getUrl(References.listPopulateMemberList(circleKey)),
                    ModelLocation::class.java
                ) { members: ArrayList<ModelLocation?>?, error: String? ->
                    val memberList = members as ArrayList<ModelLocation?>
                    // Each member uid maps to "0" and members without a uid are skipped; members
                    // u1 and u2 give {u1: "0", u2: "0"}.
                    val nodeMap = HashMap<String, Any>()
                    for (member in memberList) {
                        if (member?.uid != null) {
                            nodeMap[member.uid!!] = "0"
                        }
                    }
                    // The same map goes under both Arrival and Departure of the current user's
                    // alerts for this place, so every member starts listed under both.
                    map[References.getGeofenceAlerts(placeId, Utils.getUid(), "Arrival")] = nodeMap
                    map[References.getGeofenceAlerts(placeId, Utils.getUid(), "Departure")] = nodeMap
                    // On failure the screen stays open with the form intact, so the user can tap
                    // save again.
                    Presenter.taskForUPDATERequest(References.baseRef(), map) { success: Boolean, error: String? ->
                        dismissProgress()
                        if (success) {
                            if (binding.notifyAllSwitch.isChecked) {
                                Utils.sendToAll(message, Utils.currentSelectedCircle())
                            }
                            refreshPlacesCache()
                            finish()
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.unable_to_connect),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            }


        } else {
            // Editing writes only the place node; its alert nodes are left as they are.
            Presenter.taskForSETRequest(
                References.getUrl(
                    References.getGeofence(
                        Utils.currentSelectedCircle()!!,
                        placeId
                    )
                ), geofence
            ) { success: Boolean, error: String? ->
                dismissProgress()
                if (success) {
                    refreshPlacesCache()
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.unable_to_connect), Toast.LENGTH_SHORT)
                        .show()
                }
            }

        }


    }

    /**
     * Shows the reverse-geocoded address in the search box; reached on the UI thread from
     * AddressReceiver.
     */
    private fun setAddress(addr: String?) {
        val outPut = findViewById<TextView>(R.id.box)
        outPut.text = addr
    }

    /**
     * Opens the Places search overlay asking only for id, name and coordinates; the result returns
     * in onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
     */
    private fun setupAutocomplete() {
        val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .build(this)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    /**
     * Switches the toolbar to the edit title, shows delete only to users with editing permission,
     * and binds it to Geofences/<circle>/<place id>. Without a selected circle the screen closes;
     * without a place name or id the button gets no action.
     */
    private fun setupDelete() {
        toolbarTitle!!.text = getString(R.string.edit_place)
        val groupUID = Utils.currentSelectedCircle()
        if (groupUID == null) {
            Toast.makeText(this, getString(R.string.join_a_circle_first), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        if (hasEditingPermission) {
            binding.delete.visibility = View.VISIBLE
        } else {
            binding.delete.visibility = View.GONE
        }

        if (geofence != null && geofence?.placeName != null) {
            var reference: DatabaseReference? = null
            geofence?.geofenceId?.let { geofenceId ->
                val dataBase = FirebaseDatabase.getInstance()
                reference = dataBase.reference.child("Geofences")
                    .child(groupUID).child(geofenceId)
            }
            // Copied to a val so the null check inside the click lambda can smart-cast it.
            val deleteReference = reference
            binding.delete.setOnClickListener {
                if (deleteReference != null) {
                    showConfirmDelete(deleteReference)
                }
            }
        }

    }

    /**
     * Fetches the circle's members, leaves out the current user, then reads this user's alert node
     * for the edited place and fills the list with one row per member. The keys under Arrival and
     * Departure become the sets handed to the adaptor; with no alert node both are null.
     * setupDelete runs as soon as the first request is sent, not after it answers.
     */
    private fun setupMembersToManageAlerts() {

        Utils.currentSelectedCircle()?.let { circleKey ->

            Presenter.taskForGETListRequest(
                References.getUrl(References.listPopulateMemberList(circleKey)),
                ModelLocation::class.java
            ) { list: ArrayList<ModelLocation?>?, error: String? ->
                val members = ArrayList<ModelLocation>()
                // Only the current user is filtered out; every other member gets a row.
                for (member in list!!) {
                    if (member?.uid != Utils.getUid()) {
                        members.add(member!!)
                    }

                }
                if (editGeofenceId != null) {
                    Presenter.taskForGETRequest(
                        References.getUrl(
                            References.getGeofenceAlerts(
                                editGeofenceId!!,
                                Utils.getUid(), null
                            )
                        ),
                        Any::class.java
                    ) { result: Any?, error: String? ->
                        if (result != null) {
                            // Example: {Arrival: {u1: "0"}, Departure: {u2: "0"}} gives arrival
                            // {u1} and departure {u2}; a missing side gives null.
                            val valueMap = result as Map<String, Any>
                            val arrivalMap = valueMap["Arrival"] as Map<String, Any>?
                            val arrivalList: Set<String>? = arrivalMap?.keys
                            val departureMap = valueMap["Departure"] as Map<String, Any>?
                            val departureList: Set<String>? = departureMap?.keys
                            val adaptor = MemberPlaceAlertAdaptor(
                                this@EditMyPlace,
                                members,
                                arrivalList,
                                departureList,
                                editGeofenceId!!
                            )
                            binding.recyclerView.layoutManager = LinearLayoutManager(this@EditMyPlace)
                            binding.recyclerView.setHasFixedSize(true)
                            binding.recyclerView.adapter = adaptor
                        } else {
                            val adaptor =
                                MemberPlaceAlertAdaptor(
                                    this@EditMyPlace,
                                    members,
                                    null,
                                    null,
                                    editGeofenceId!!
                                )
                            binding.recyclerView.layoutManager = LinearLayoutManager(this@EditMyPlace)
                            binding.recyclerView.setHasFixedSize(true)
                            binding.recyclerView.adapter = adaptor
                        }
                    }
                }

            }

        }
        setupDelete()
    }

    /**
     * After confirmation writes null to the place node; when that call answers, whatever its
     * result, it writes null to GeofenceAlerts/<place id> without waiting for that reply,
     * refreshes the cache and closes the screen.
     */
    private fun showConfirmDelete(reference: DatabaseReference) {
        UserValidation.showAlert(
            this, getString(R.string.delete_place),
            getString(R.string.this_will_delete_the_place_for_your_entire_circle),
            withNegative = true
        ) { response: Boolean ->
            if (response) {
                showProgress()
                Presenter.taskForSETRequest(reference, null) { result: Boolean, error: String? ->
                    if (editGeofenceId != null) {
                        Presenter.taskForSETRequest(
                            References.getUrl("GeofenceAlerts/" + editGeofenceId),
                            null
                        ) { success: Boolean, error: String? -> }
                    }
                    refreshPlacesCache()
                    dismissProgress()
                    finish()
                }
            }

        }
    }

    /**
     * Edit-mode layout: the next button, alert header, member list and show-on-map switch appear
     * and the save button hides; it also starts loading the member alerts and binds the switch to
     * the locally stored list of hidden place ids.
     */
    private fun showManageViews() {
        binding.next.visibility = View.VISIBLE
        binding.saveButton.visibility = View.GONE
        binding.manageHead.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.VISIBLE
        binding.showOnMap.visibility = View.VISIBLE
        setupMembersToManageAlerts()

        var hiddenPlaces = Utils.loadHiddenPlaces()
        // The switch is on when this place's id is not in the hidden list.
        binding.showPlaceSwitch.isChecked = !hiddenPlaces.contains(editGeofenceId)
        binding.showPlaceSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->

            hiddenPlaces = Utils.loadHiddenPlaces()
            // The list is reloaded on each toggle, so the stored copy is what gets changed. Off
            // adds the id once, on removes it, and the list is saved either way.
            if (!isChecked) {
                if (!hiddenPlaces.contains(editGeofenceId)) {
                    if (editGeofenceId != null) {
                        hiddenPlaces.add(editGeofenceId!!)
                    }
                }
                Utils.saveHiddenList(hiddenPlaces)
            } else {
                if (hiddenPlaces.contains(editGeofenceId)) {
                    hiddenPlaces.remove(editGeofenceId)
                }
                Utils.saveHiddenList(hiddenPlaces)
            }
        }
    }

    /**
     * Fades the overlay in over 200 ms; needs progressBarHolder, which checkForPremium sets on
     * resume.
     */
    private fun showProgress() {
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation!!.duration = 200
        progressBarHolder!!.animation = inAnimation
        progressBarHolder!!.visibility = View.VISIBLE
    }

    /**
     * Builds a three-column grid of icon choices; this activity receives the tap in iconClicked.
     * The codes are those getIcon maps, listed in display order rather than by number, so School
     * (5) comes third and Apartment (2) last.
     */
    private fun showSelectIconDialog() {
        val layout = LayoutInflater.from(this).inflate(R.layout.dialog_icon_for_place, null)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.iconRecyclerView)
        val icons = ArrayList<PlaceIcon>()
        icons.add(PlaceIcon(0, "Home"))
        icons.add(PlaceIcon(1, "Office"))
        icons.add(PlaceIcon(5, "School"))
        icons.add(PlaceIcon(3, "Gym"))
        icons.add(PlaceIcon(4, "Hotel"))
        icons.add(PlaceIcon(6, "Other"))
        icons.add(PlaceIcon(2, "Apartment"))

        val adaptor = IconsForPlaceListAdaptor(this, icons)
        recyclerView.adapter = adaptor
        adaptor.setOnIconSelected(this)
        recyclerView.layoutManager = GridLayoutManager(this, 3)

        iconForPlaceDialog = MaterialAlertDialogBuilder(this).setView(layout)
            .setPositiveButton(getString(R.string.dismiss)) { di, _ -> di?.dismiss()
            }.show()
    }

    /**
     * Picks a zoom that fits the circle: the radius is raised by half, divided by 500, and the
     * zoom is 16 minus the base-2 log of that scale, less 0.5. Example: 150 m gives 225, scale
     * 0.45, log2 about -1.15, so 17.15 - 0.5 = 16.65; 1000 m gives scale 3 and about 13.92. Each
     * doubling of the radius lowers the zoom by one level.
     */
    fun getZoomLevel(circleRadius: Double): Float {
        val radius = circleRadius + circleRadius / 2
        val scale = radius / 500
        val zoomLevel = (16 - ln(scale) / ln(2.0)).toFloat()
        return zoomLevel - .5f
    }

    /**
     * Asks for confirmation before leaving the screen, since unsaved changes are lost.
     */
    fun goBack() {
        // Hides any progress overlay before asking; the screen closes only on a positive answer.
        dismissProgress()
        UserValidation.showAlert(
            this, getString(R.string.exit_screen),
            getString(R.string.unsaved_changes_will_be_lost), withNegative = true
        ) { response: Boolean ->
            if (response) {
                finish()
            }
        }

    }

    /**
     * Stores the code that savePlace writes, previews its drawable and closes the picker.
     */
    override fun iconClicked(iconId: Int) {
        placeIconCode = iconId
        binding.selectIcon.setImageResource(getIcon(iconId))
        iconForPlaceDialog?.dismiss()
    }

    /**
     * Handles only the search result: on success the box shows the place name and, when
     * coordinates came back, mapInit recentres the map there; with no name it shows the
     * unknown-address text. A search error logs its status and shows "NA"; a cancelled search
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        val outPut = findViewById<TextView>(R.id.box)
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val place = data?.let { Autocomplete.getPlaceFromIntent(it) }
                if (place?.name != null) {
                    val TAG = "Place"
                    Log.i(TAG, "Place: " + place.name.toString() + ", " + place.id)
                    outPut.text = place.name.toString()
                    val lat = place.latLng?.let {
                        it.latitude
                    }
                    val longi = place.latLng?.let {
                        it.longitude
                    }
                    if (lat != null && longi != null) {
                        mapInit(mMap!!, longi, lat)
                    }
                } else {
                    outPut.text = getString(R.string.unknown_address)
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status = Autocomplete.getStatusFromIntent(data!!)
                status.statusMessage?.let { Log.i("Place", it) }
                outPut.text = "NA"

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Routes the system back action through the same confirmation as the toolbar button.
     */
    override fun onBackPressed() {
        goBack()
    }


    /**
     * Moves the holder marker and the circle to the camera target and
     * flags overlaps with the other cached places of the circle.
     */

    override fun onCameraIdle() {
        // The floating pin shown during a drag is hidden now that the real marker returns.
        val marker = findViewById<ImageView>(R.id.imgLocationPinUp)
        marker?.visibility = View.GONE
        val markerOptions = MarkerOptions()
            .position(mMap?.cameraPosition?.target!!)
            .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(this, R.layout.holder_marker_layout)))
        // The marker is reused when present, else created; after a drag it is always created again
        // because onCameraMove removed it.
        if (holderMarker == null) {
            holderMarker = mMap?.addMarker(markerOptions)
        } else {
            holderMarker!!.position = mMap?.cameraPosition?.target!!
        }
        val circleOptions = CircleOptions()
            .center(mMap?.cameraPosition?.target!!)
            .radius(radius.toDouble())
            .strokeWidth(1f)
            .strokeColor(Color.argb(40, 122, 91, 254))
            .fillColor(Color.argb(40, 122, 91, 254))
        // The circle object survives drags; only its centre and radius are reset here, restoring
        // the radius that onCameraMove set to 0.
        if (circle == null) {
            circle = mMap?.addCircle(circleOptions)
        } else {
            circle?.center = mMap?.cameraPosition?.target!!
            circle?.radius = radius.toDouble()
        }
        latLng = holderMarker?.position
        // Reattached on each camera stop, so the bar has no listener before the first one.
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 5 and up maps to 20 m per step, so the smallest radius from the bar is
                // 100 m and progress 10 gives 200 m; lower progress leaves the radius unchanged.
                // Each change zooms again around the circle's centre with getZoomLevel.
                if (progress >= 5) {
                    radius = (progress * 20).toFloat()
                    circle?.setRadius(radius.toDouble())
                    findViewById<TextView>(R.id.radiusValue).text = Utils.getLargeDistance(radius)
                    mMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            circle?.center,
                            getZoomLevel(circle!!.radius)
                        )
                    )
                } else {
                    seekBar.progress = 4
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The start position doesn't request an address here; only a stop after at least one
        // camera move does.
        if (movedOnce) {
            val latLng = mMap?.cameraPosition?.target
            val location = Location("")
            latLng?.let {
                location.latitude = it.latitude
                location.longitude = it.longitude
                getAddressForLocation(location, Utils.getUid())
            }
        }

        // Each cached place is compared with the marker point; two circles overlap when the
        // distance between centres is at most the sum of their radii. Example: radii 150 and 100
        // with centres 200 m apart overlap, 260 m apart do not.
        for (geofence in Utils.loadCachePlaces()) {
            val location = Location("")
            location.latitude = geofence.latitude
            location.longitude = geofence.longitude

            val thislocation = Location("")
            thislocation.setLatitude(if (latLng != null) latLng!!.latitude else -1.0)
            thislocation.setLongitude(if (latLng != null) latLng!!.longitude else -1.0)

            val distance = thislocation.distanceTo(location)

            // The first overlapping place found keeps the error shown.
            if (geofence.geofenceId != this.geofence?.geofenceId
                && distance <= geofence.radius + circle!!.radius
            ) {
                binding.errorMessage.visibility = View.VISIBLE
                binding.errorMessage.text = getString(R.string.overlapping_circles)
                if (isEditingGeofence) {
                    binding.next.visibility = View.GONE
                } else {
                    binding.saveButton.visibility = View.GONE
                }
                return
            } else {
                // A place that doesn't overlap clears the error and shows the mode's button, and
                // the loop goes on to the next place.
                binding.errorMessage.visibility = View.GONE
                if (isEditingGeofence) {
                    binding.next.visibility = View.VISIBLE
                } else {
                    binding.saveButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * During a move the fixed pin image stands in for the marker: the marker is removed and the
     * circle drawn at 0 while the radius field keeps its value for onCameraIdle. Camera moves
     * started by the seek bar's animation also pass through here and set movedOnce.
     */
    override fun onCameraMove() {
        val marker = findViewById<ImageView>(R.id.imgLocationPinUp)
        marker?.visibility = View.VISIBLE
        movedOnce = true
        holderMarker?.remove()
        holderMarker = null
        circle?.radius = 0.0
    }

    /**
     * Decides the start point and mode. Coordinates in the intent win; otherwise a geofence extra
     * switches to editing and supplies its point, radius, owner check, address and manage views;
     * otherwise the last coordinates saved in preferences are used. Then the map is centred, the
     * seek bar and radius label set, other places drawn, and the name and icon filled from the
     * place.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        UserValidation.setupMap(googleMap, this)
        geofence = intent?.getSerializableExtra("geofence") as ModelGeofence?

        val sharedPreferences = getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)
        // Stored as strings and parsed below; missing keys fall back to the string defaults given
        // here.
        var longitude: String? = sharedPreferences.getString(Constants.longitude, "27")
        var latitude: String? = sharedPreferences.getString(Constants.latitude, "80")
        radius = 150f

        // -1.0 marks a missing coordinate extra; when coordinates are present the geofence extra
        // is ignored and the screen stays in add mode.
        if (intent.getDoubleExtra(Constants.longitude, -1.0) != -1.0) {
            longitude = intent.getDoubleExtra(Constants.longitude, 27.0).toString()
            latitude = intent.getDoubleExtra(Constants.latitude, 80.0).toString()
        } else if (geofence != null) {
            isEditingGeofence = true
            longitude = geofence!!.longitude.toString()
            latitude = geofence!!.latitude.toString()
            radius = geofence!!.radius
            Log.e("radi", "" + radius)
            editGeofenceId = geofence!!.geofenceId
            // A place with no creator id is editable by anyone; otherwise only by its creator.
            hasEditingPermission = if (geofence?.creatorsId != null) {
                geofence?.creatorsId == Utils.getUid()
            } else true
            // Other users see the creator's name and lose the icon picker.
            if (!hasEditingPermission) {
                binding.createdBy.text = getString(R.string.place_created_by, geofence?.creatorsName)
                binding.createdBy.visibility = View.VISIBLE
                binding.iconForPlace.visibility = View.GONE
            } else {
                binding.createdBy.visibility = View.GONE
            }

            val latLng = LatLng(geofence?.latitude ?: 0.0, geofence?.longitude ?: 0.0)
            val location = Utils.convertLocationFromLatlng(latLng)
            // Requests the saved place's address for the search box.
            getAddressForLocation(location, Utils.getUid())
            showManageViews()
        }

        val lonD = longitude?.toDouble()
        val latD = latitude?.toDouble()


        if (lonD != null && latD != null) {
            mapInit(mMap!!, lonD, latD)
        }

        // 150 m / 20 = 7.5, truncated to 7 by toInt.
        seekBar?.progress = (radius / 20).toInt()
        findViewById<TextView>(R.id.radiusValue).text = Utils.getLargeDistance(radius)


        UserValidation.addLabelsAndPlaces(mMap, this, true, editGeofenceId, false)
        // Only a place with a name pre-fills the form; its icon code is kept so saving without
        // picking again preserves the icon.
        if (geofence != null && geofence!!.placeName != null) {
            binding.name.setText(geofence?.placeName)
            geofence?.let {
                placeIconCode = it.iconCode
                val icon = getIcon(it.iconCode)
                binding.selectIcon.setImageResource(icon)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which also creates the overlay the other progress methods use.
        checkForPremium()
    }

    /**
     * Maps a stored icon code to its drawable; 0 and any unlisted code fall back to the home icon,
     * so 7 shows home.
     */
    fun getIcon(code: Int): Int {
        return when (code) {
            1 -> R.drawable.ic_office
            2 -> R.drawable.ic_apartment
            3 -> R.drawable.ic_gym
            4 -> R.drawable.ic_hotel
            5 -> R.drawable.ic_school
            6 -> R.drawable.ic_other_location
            else -> R.drawable.ic_home_
        }
    }

    /**
     * Reads the ADDRESS string from the service's result and, when present, posts setAddress to
     * the UI thread, since this receiver was built without a handler; a result without that key is
     * ignored.
     */
    inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val addressOutput = resultData.getString("ADDRESS")
            addressOutput?.let { address ->
                runOnUiThread(object : Runnable {
                    override fun run() {
                        setAddress(address)
                    }
                })
            }
        }
    }


}
