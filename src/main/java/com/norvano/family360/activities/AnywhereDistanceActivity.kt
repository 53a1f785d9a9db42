/*
 * Lets the user pick a destination on a map, either by panning the camera or through Places
 * autocomplete, then shows how far it is and its address. Both paths, plus resume and location
 * updates, go through refreshViews. refreshViews stores the point in destin, measures the distance
 * from the map's own location fix, and asks FetchAddressForHistoryIntentService for an address.
 * The address comes back asynchronously through AddressReceiver and is written into the address
 * view on the UI thread. GpsService runs only between onStart and onStop.
 */
package com.norvano.family360.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.R
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FetchAddressForHistoryIntentService
import com.norvano.family360.services.GpsService
import io.nlopez.smartlocation.SmartLocation

class AnywhereDistanceActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    /**
     * Set in onMapReady. The camera callbacks, the map-type button and refreshViews all read it
     * after that point.
     */
    private lateinit var mMap: GoogleMap
    lateinit var sharedPreferences: SharedPreferences
    private var editor: SharedPreferences.Editor? = null
    private var myMarker: Marker? = null
    /**
     * Last destination given to refreshViews. It stays null until the camera first settles or a
     * place is picked, so onResume and location updates skip the refresh until then.
     */
    private var destin: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anywhere_distance)

        sharedPreferences = Utils.getPrefs()
        editor = sharedPreferences.edit()

        // The map loads asynchronously, and the rest of the setup continues in onMapReady.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Tapping the address text opens the autocomplete overlay, whose result arrives in
        // onActivityResult.
        findViewById<TextView>(R.id.address).setOnClickListener {
            setupAutocomplete()
        }
        findViewById<ImageButton>(R.id.map_type).setOnClickListener {
            UserValidation.showMapTypeSelectorDialog(this, mMap)
        }
    }

    /**
     * Every call replaces mReceiver and starts the service again, so overlapping lookups each
     * report to their own receiver. Whichever reply arrives last is the one that stays in the
     * view.
     */
    private fun getAddressForLocation(location: Location, uid: String?) {
        mReceiver = AddressReceiver(null)
        val intent = Intent(this, FetchAddressForHistoryIntentService::class.java)
        intent.putExtra("CURRENT_LOCATION_RECEIVER", mReceiver)
        intent.putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", location)
        intent.putExtra("UID", uid)
        startService(intent)
    }

    private var mReceiver: AddressReceiver? = null

    /**
     * With a null handler, onReceiveResult runs on whatever thread sends the result, which is why
     * the view update is posted with runOnUiThread. Replies without an "ADDRESS" string are
     * ignored.
     */
    @SuppressLint("ParcelCreator")
    internal inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val address = resultData.getString("ADDRESS")
            if (address != null) {
                runOnUiThread { setAddress(address) }
            }
        }
    }

    override
    fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Setup stops here unless at least one of fine or coarse location is granted. In that case
        // the map gets no location layer and no camera listeners, so panning never picks a
        // destination.
        if (ContextCompat.checkSelfPermission(
                this, "android.permission.ACCESS_FINE_LOCATION"
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                "android.permission.ACCESS_COARSE_LOCATION"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        mMap.isMyLocationEnabled = true
        mMap.isBuildingsEnabled = true
        mMap.isIndoorEnabled = true
        val settings = mMap.uiSettings
        settings.setAllGesturesEnabled(true)
        settings.isZoomControlsEnabled = true
        UserValidation.setupMap(mMap, this)
        // Centres on the best known position at zoom 17. If nothing is known, the camera stays
        // where it is.
        val last = lastLocation()
        if (last != null) mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                last, 17f
            )
        )
        mMap.setOnCameraMoveListener(this)
        mMap.setOnCameraIdleListener(this)

        // A plain marker at the start position, titled with the signed-in user's display name, or
        // with no title when nobody is signed in.
        if (last != null) myMarker = mMap.addMarker(
            MarkerOptions()
                .position(last)
        )
        if (myMarker != null) {
            val firebaseAuth = FirebaseAuth.getInstance()
            val user = firebaseAuth.currentUser
            myMarker!!.title = user?.displayName
        }
        if (myMarker != null)
            myMarker!!.showInfoWindow()
        // When a remembered position exists, the destination is refreshed only if Utils.distance
        // between it and the new fix is at least 0.3, in that function's units. With no remembered
        // position, every fix refreshes. Nothing happens until a destination has been chosen.
        mMap.setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener {
            if (lastLocation() != null) {
                if (Utils.distance(
                        lastLocation()?.latitude!!, lastLocation()?.longitude!!,
                        it.latitude, it.longitude
                    ) >= 0.3
                ) {
                    if (destin != null)
                        refreshViews(destin!!)
                }
            } else if (destin != null) {
                refreshViews(destin!!)
            }
        })
    }

    var listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == Constants.longitude) {
            refreshViews(destin!!)
        }
    }

    /**
     * While the camera moves, all markers and circles are cleared and the fixed centre pin overlay
     * is shown in their place.
     */
    override fun onCameraMove() {
        mMap.clear()
        val imgLocationPinUp = findViewById<ImageView>(R.id.imgLocationPinUp)
        imgLocationPinUp?.visibility = View.VISIBLE
    }

    /**
     * When the camera stops, the overlay is swapped for a real marker at the camera target with a
     * 100 m circle. Stroke and fill both use alpha 80 of 255. The marker's position then becomes
     * the new destination.
     */
    override fun onCameraIdle() {
        val imgLocationPinUp = findViewById<ImageView>(R.id.imgLocationPinUp)
        imgLocationPinUp?.visibility = View.GONE
        val options = MarkerOptions()
            .position(mMap.cameraPosition?.target!!)
            .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(this, R.drawable.ic_action_location)))
        val marker = mMap.addMarker(options)
        mMap.addCircle(
            CircleOptions()
                .center(marker.getPosition())
                .radius(100.0)
                .strokeColor(Color.argb(80, 153, 255, 204))
                .fillColor(Color.argb(80, 153, 255, 204))
        )
        refreshViews(marker.getPosition())
    }

    private fun lastLocation(): LatLng? {

        if (SmartLocation.with(this).location().lastLocation != null) {
            return LatLng(
                SmartLocation.with(this).location().lastLocation?.latitude!!,
                SmartLocation.with(this).location().lastLocation?.longitude!!
            )
        } else {
            val sharedPref = this.getSharedPreferences(
                Constants.privatePrefs, Context.MODE_PRIVATE
            )
            if (sharedPref.getString(Constants.latitude, "-1") != null) {
                val lat = sharedPref.getString(Constants.latitude, "-1")!!.toDouble()
                val lng = sharedPref.getString(Constants.longitude, "-1")!!.toDouble()
                val acc = sharedPref.getFloat(Constants.accuracy, 0f)
                val speed = sharedPref.getFloat(Constants.speed, 0f)

                if (lat != -1.0 && lng != -1.0) {
                    return LatLng(lat, lng)
                }
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Recomputes the distance and address for the saved destination, since the user may have moved
     * while the screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        if (destin != null)
            refreshViews(destin!!)
    }

    override fun onStart() {
        super.onStart()
        // Started on start and stopped again in onStop.
        val serviceIntent = Intent(this, GpsService::class.java)
        startService(serviceIntent)
    }

    override fun onStop() {
        super.onStop()
        val serviceIntent = Intent(this, GpsService::class.java)
        stopService(serviceIntent)
    }

    /**
     * The Location is built only to call distanceTo, which returns metres. For example, 1500 m
     * goes through Utils.getLargeDistance, while exactly 1000 m goes through Utils.getDistance.
     * Both are formatted into away_from_you.
     */
    private fun refreshViews(destination: LatLng) {
        destin = destination
        val locationDest = Location("")
        locationDest.longitude = destination.longitude
        locationDest.latitude = destination.latitude


        // Without a location fix the distance text is left unchanged, but the address lookup below
        // still runs.
        if (mMap.myLocation != null) {
            val outputView = findViewById<TextView>(R.id.output)

            val metres = mMap.myLocation.distanceTo(locationDest)
            if (metres > 1000) {
                outputView.text = getString(
                    R.string.away_from_you,
                    Utils.getLargeDistance(metres)
                )
            } else {
                outputView.text = getString(R.string.away_from_you, Utils.getDistance(metres))
            }
        }

        val uid = Utils.getUid()
        getAddressForLocation(locationDest, uid)
    }

    private fun setAddress(addr: String) {
        val address = findViewById<TextView>(R.id.address)
        address.text = addr
    }

    /**
     * Matched in onActivityResult to recognise the autocomplete reply.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 11

    private fun setupAutocomplete() {
        // place.latLng is used later, so LAT_LNG must stay in this field list.
        val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .build(this)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    /**
     * Handles only the autocomplete request. A cancelled pick, which is neither OK nor error,
     * leaves the address text unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val address = findViewById<TextView>(R.id.address)
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.i("Place", "Place: ${place.name}, ${place.id}")
                address.text = place.name.toString()
                // The animation ends in onCameraIdle, which drops the marker and calls
                // refreshViews again at the camera target. The place name shown here can therefore
                // be replaced by the fetched address.
                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        place.latLng!!, 17f
                    )
                )
                refreshViews(place.latLng!!)
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status = Autocomplete.getStatusFromIntent(data!!)
                status.statusMessage?.let { Log.i("Place", it) }
                // On error the status message is logged and the address view shows "NA".
                address.text = "NA"
            }
        }
    }
}
