/*
 * Shows one timeline stop passed in through the intent: a map with a marker and an accuracy circle
 * at its coordinates, the time range it covers and its address. The address is resolved by
 * starting FetchAddressForHistoryIntentService with an AddressReceiver. The result returns to
 * setAddress, which writes it onto the timeline object and then compares the point with the cached
 * places of the selected circle. If the point falls inside a cached place, the place name replaces
 * the address and the add-place action is hidden. The map part runs separately in onMapReady once
 * the map fragment is ready.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FetchAddressForHistoryIntentService

class PlaceDetailActivity : AppCompatActivity(), OnMapReadyCallback {
    private var toolbarTitle: TextView? = null
    private var timeLineObject: ModelTimeLine? = null
    private lateinit var gMap: GoogleMap
    private var mReceiver: AddressReceiver? = null

    /**
     * It is created with a null handler, so onReceiveResult runs on the sending thread rather than
     * the main thread, which is why the view update is posted with runOnUiThread. Results without
     * an ADDRESS string are ignored, and the result code is not checked.
     */
    inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val address = resultData.getString("ADDRESS")

            // Show the address if one was found.
            if (address != null) runOnUiThread { setAddress(address) }
        }
    }

    private fun getAddressForLocation(location: Location, uid: String?) {
        // The receiver, the location and the uid travel as intent extras under these fixed keys.
        mReceiver = AddressReceiver(null)
        val intent = Intent(this, FetchAddressForHistoryIntentService::class.java)
        intent.putExtra("CURRENT_LOCATION_RECEIVER", mReceiver)
        intent.putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", location)
        intent.putExtra("UID", uid)
        startService(intent)
    }

    /**
     * Cached places are stored per circle, under placesCacheJson followed by the current circle
     * id. With no cached entry an empty list is returned. The TypeToken keeps the element type
     * that erasure would otherwise lose.
     */
    private fun loadCachePlaces(): ArrayList<ModelGeofence> {
        var geofences = ArrayList<ModelGeofence>()
        val gson = Gson()
        val json = Utils.getPrefs()
            .getString(Constants.placesCacheJson + Utils.currentSelectedCircle(), null)
        if (json != null) {
            val type = object : TypeToken<List<ModelGeofence?>?>() {}.type
            geofences = gson.fromJson(json, type)
        }
        return geofences
    }

    private fun setAddress(addr: String) {
        val statusLabel = findViewById<TextView>(R.id.address)
        statusLabel.text = addr
        // Storing the address on timeLineObject matters, because setUpPlaceMappedAddress matches
        // places only when currentAddress is non-null.
        timeLineObject?.currentAddress = addr
        val addAsName = findViewById<TextView>(R.id.addPlace)
        setUpPlaceMappedAddress(timeLineObject, statusLabel, addAsName)
    }

    private fun setUpPlaceMappedAddress(
        timeLine: ModelTimeLine?,
        statusLabel: TextView,
        addAsName: TextView
    ) {
        // Each place covers radius meters around its coordinates, and distanceTo also returns
        // meters. For example, with a radius of 150 and the stop 120 m away, the place matches and
        // its name is shown; at 200 m the address stays. When several places match, the last one
        // in the list wins.
        val list: ArrayList<ModelGeofence> = loadCachePlaces()
        var status = timeLine?.currentAddress
        for (place in list) {
            val end = Location("")
            end.latitude = place.latitude
            end.longitude = place.longitude
            val start = Location("")
            start.latitude = timeLine?.latitude?.toDouble()!!
            start.longitude = timeLine?.longitude?.toDouble()!!
            val distance = start.distanceTo(end)
            if (timeLine.currentAddress != null && distance <= place.radius) {
                status = place.placeName
                addAsName.visibility = View.GONE
            }
        }
        // The click opens EditMyPlace with the stop's coordinates parsed as doubles.
        addAsName.setOnClickListener {
            if (timeLine?.latitude != null && timeLine.longitude != null) {
                val intent = Intent(this@PlaceDetailActivity, EditMyPlace::class.java)
                intent.putExtra(Constants.latitude, timeLine.latitude!!.toDoubleOrNull())
                intent.putExtra(Constants.longitude, timeLine.longitude!!.toDoubleOrNull())
                startActivity(intent)
            }
        }
        // This overwrites the raw address that setAddress put on the same label.
        statusLabel.text = status
    }

    private fun setupViews(timeLineObject: ModelTimeLine?) {
        if (timeLineObject != null) {
            val latLng: LatLng? = timeLineObject.latitude?.toDouble()?.let { lat ->
                timeLineObject.longitude?.toDouble()?.let { lng -> LatLng(lat, lng) }
            }
            // Both coordinates are required; a missing one leaves latLng null and no address is
            // looked up.
            if (latLng != null) {
                val location = Location("")
                location.latitude = latLng.latitude
                location.longitude = latLng.longitude
                getAddressForLocation(location, Utils.getUid())
            }
            // The duration is filled even when the stop has no coordinates.
            val duration = findViewById<TextView>(R.id.duration)
            duration.text = Utils.getTimeRange(timeLineObject)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_detail)
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        // The cast throws if the extra is missing or is not a ModelTimeLine, so the starting
        // intent must carry one under timeLineObject.
        timeLineObject = intent.getSerializableExtra("timeLineObject") as ModelTimeLine
        if (toolbarTitle != null) {
            toolbarTitle!!.text = getString(R.string.place_detail)
        }
        setupViews(timeLineObject)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        if (timeLineObject?.longitude != null && timeLineObject?.latitude != null) {
            val latLng = LatLng(
                timeLineObject!!.latitude!!.toDouble(),
                timeLineObject!!.longitude!!.toDouble()
            )
            /* adding a marker on map */
            val markerOptions = MarkerOptions()
                .position(latLng)
                .icon(
                    BitmapDescriptorFactory
                        .fromBitmap(Utils.getIcon(this, R.layout.place_marker_layout))
                )
            val marker = gMap.addMarker(markerOptions)
            /*Adding a circle around the marked position*/
            val circleOptions = CircleOptions()
                .center(latLng)
                .radius(timeLineObject?.accuracy?.toDouble()!!)
                .strokeWidth(1f)
                .strokeColor(Color.argb(95, 153, 255, 204))
                .fillColor(Color.argb(155, 153, 255, 204))
            gMap.addCircle(circleOptions)
            val markerLocation = marker!!.position
            // Zoom 19 is close street level, centred on the marker's position.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerLocation, 19.0f)
            gMap.animateCamera(cameraUpdate)
        }
        // Runs whether or not the stop had coordinates.
        UserValidation.addLabelsAndPlaces(gMap, this)
    }
}
