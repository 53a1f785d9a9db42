/*
 * Shows one recorded trip from a ModelTimeLine passed in the intent: its path as a polyline on a
 * Google map, start and end markers, times, speeds and the street addresses of both ends. Control
 * runs from onCreate, which reads the trip and requests the map, to onMapReady, which styles the
 * map and parses the trip's static map URL into pointList. setUpPolylines then draws the path and
 * frames the camera, and setupViews starts FetchAddressForHistoryIntentService twice.
 * AddressReceiver hands each result back to displayView on the UI thread. mMap is usable only
 * after onMapReady, so all drawing is chained from there.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FetchAddressForHistoryIntentService
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class TripDetailsActivity : AppCompatActivity(), OnMapReadyCallback {

    private var toolbarTitle: TextView? = null
    private var mapUrl: String? = null
    private var timeLineObject: ModelTimeLine? = null
    /**
     * Path points parsed from the map URL, kept in URL order; the first and last become the start
     * and end of the trip.
     */
    private var pointList = ArrayList<Location>()
    var line: Polyline? = null
    private var markers: ArrayList<Marker>? = null
    lateinit var speedBox: LinearLayout
    lateinit var averageSpeed: TextView
    lateinit var maxSpeed: TextView
    private lateinit var mMap: GoogleMap
    /**
     * Replaced on every getAddressForLocation call; each service intent carries its own receiver,
     * so both lookups still report back.
     */
    private var mReceiver: AddressReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_details)
        markers = ArrayList()
        toolbarTitle = findViewById(R.id.toolbarTitle)
        speedBox = findViewById(R.id.speedBox)
        averageSpeed = findViewById(R.id.averageSpeed)
        maxSpeed = findViewById(R.id.maxSpeed)
        // The cast throws if the extra is missing or is not a ModelTimeLine, so callers must
        // supply it under this key.
        timeLineObject = intent.getSerializableExtra("timeLineObject") as ModelTimeLine
        toolbarTitle?.text = timeLineObject!!.distance

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called once the map is ready; nothing touches mMap before that.
        mapFragment.getMapAsync(this)


        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener { finish() }
    }

    /**
     * Add address(human readable address) to the view
     */
    private fun displayView(address: String, uid: String?) {
        // The source lookup is tagged with an empty uid and the destination with the user's uid,
        // so the tag returned by the service picks the row; a null tag also lands in addressII.
        if (uid == "") {
            val dest = findViewById<TextView>(R.id.addressI)
            dest.text = address
        } else {
            val dest = findViewById<TextView>(R.id.addressII)
            dest.text = address
        }
    }


    /**
     * Fetch Human readable address for location
     */
    private fun getAddressForLocation(location: Location, uid: String) {
        // The uid goes out with the request and is read back under "UID" in the result bundle,
        // where displayView uses it to choose the target view.
        mReceiver = AddressReceiver(null)
        val intent = Intent(this, FetchAddressForHistoryIntentService::class.java)
        intent.putExtra("CURRENT_LOCATION_RECEIVER", mReceiver)
        intent.putExtra("CURRENT_LOCATION_LOCATION_DATA_EXTRA", location)
        intent.putExtra("UID", uid)
        startService(intent)
    }


    /**
     * Formats with the pattern h:mm a in the default locale and time zone; in an English locale,
     * 14:05 becomes "@ 2:05 PM".
     */
    fun getTime(timestamp: Long): String {
        val simpleDateFormat: SimpleDateFormat
        simpleDateFormat = SimpleDateFormat("h:mm a")
        val date = Date(timestamp)
        return "@ " + simpleDateFormat.format(date)
    }

    /**
     * Same format as getTime but prefixed with a dash, e.g. "-2:05 PM".
     */
    private fun getTillCurrentTimeZone(tillTimeStamp: Long): String {
        val simpleDateFormat: SimpleDateFormat
        simpleDateFormat = SimpleDateFormat("h:mm a")
        val date = Date(tillTimeStamp)
        return "-" + simpleDateFormat.format(date)
    }

    /**
     * Accepts only segments of the form "lat,lng" with exactly two parts; other segments are
     * skipped silently, while a non-numeric part throws NumberFormatException.
     */
    private fun parseAndAddCoordinates(coordinates: String) {
        val point = coordinates.split(",")
        if (point.size == 2) {
            val latitude = point[0].toDouble()
            val longitude = point[1].toDouble()
            val location = Location("")
            location.latitude = latitude
            location.longitude = longitude
            pointList.add(location)
        }
    }

    /**
     * Reads the path query parameter and splits it on "|"; the first two segments are dropped and
     * the rest are parsed as points. With five segments, segments 2 to 4 give three points; with
     * three or fewer segments nothing is parsed, because the size check sits inside the loop.
     */
    private fun parseMapUrl(mapUrl: String?) {
        if (mapUrl != null) {
            val url = Uri.parse(mapUrl)
            val paths = url.getQueryParameter("path")
            val polyString = paths?.split("|")
            var counter = 0

            if (polyString != null) {
                for (coordinates in polyString) {
                    if (polyString.size > 3) {
                        // Check if we have start location icon and end location icon then discard them
                        if (counter <= 1) {
                            // DISCARD
                        } else {
                            parseAndAddCoordinates(coordinates)
                        }
                    }
                    counter++
                }
            }
            // Drawing is skipped when no point was parsed, which also keeps first() and last() in
            // setUpPolylines from throwing on an empty list.
            if (pointList.isNotEmpty()) setUpPolylines(pointList)
        }
    }

    /**
     * Chooses a label for the trip's position. It starts from currentAddress, and any cached place
     * whose radius in metres contains the position replaces it, with the last match in cache order
     * winning; on a match the add-place button is hidden.
     */
    private fun setUpPlaceMappedAddress(
        timeLine: ModelTimeLine?,
        statusLabel: TextView,
        addPlace: TextView
    ) {
        var currentPlaceName: String? = timeLine?.currentAddress
        val cacheList = Utils.loadCachePlaces()
        for (place in cacheList) {
            val placeLocation = Location("")
            placeLocation.latitude = place.latitude
            placeLocation.longitude = place.longitude
            val pointLocation = Location("")
            pointLocation.latitude = timeLine!!.latitude!!.toDouble()
            pointLocation.longitude = timeLine!!.longitude!!.toDouble()
            val distance = pointLocation.distanceTo(placeLocation)
            if (timeLine!!.currentAddress != null && distance <= place.radius) {
                currentPlaceName = place.placeName
                addPlace.visibility = View.GONE
            }
        }
        // Opens EditMyPlace with the trip coordinates; a coordinate that fails to parse is passed
        // as null.
        addPlace.setOnClickListener {
            if (timeLine != null && timeLine!!.latitude != null && timeLine!!.longitude != null) {
                val intent = Intent(this@TripDetailsActivity, EditMyPlace::class.java)
                intent.putExtra(
                    Constants.latitude,
                    timeLine!!.latitude!!.toDoubleOrNull()
                )
                intent.putExtra(
                    Constants.longitude,
                    timeLine!!.longitude!!.toDoubleOrNull()
                )
                this@TripDetailsActivity.startActivity(intent)
            }
        }
        statusLabel.text = currentPlaceName
    }

    /**
     * Update polyline configuration function
     * and Zoom map accordingly
     */
    private fun setUpPolylines(points: java.util.ArrayList<Location>) {
        // Alpha 120 of 255 leaves the dark grey line about half transparent; with geodesic off,
        // the segments are drawn straight on the map projection.
        val polylineOptions = PolylineOptions()
            .width(6F).color(
                Color.argb(120, 23, 23, 23)
            )
        polylineOptions.geodesic(false)
        if (!points.isEmpty()) {
            for (point in points) {
                polylineOptions.add(
                    LatLng(point.latitude, point.longitude)
                )
            }
        }

        // The bounds cover every point, so the camera fit below shows the whole path.
        line = mMap.addPolyline(polylineOptions)
        val builder = LatLngBounds.Builder()
        for (location in points) {
            builder.include(LatLng(location.latitude, location.longitude))
        }

        // Icons are built by Utils.getIcon from the marker layouts; the source marker goes on the
        // first point and the destination marker on the last.
        val markerOptions =
            MarkerOptions().position(LatLng(points.first().latitude, points.first().longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(this, R.layout.source_marker_layout)))
                .title(getString(R.string.from))
        mMap.addMarker(markerOptions)
        val destinationMarkerOptions =
            MarkerOptions().position(LatLng(points.last().latitude, points.last().longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(this, R.layout.destination_marker_layout)))
                .title(getString(R.string.to))
        mMap.addMarker(destinationMarkerOptions)
        val bounds = builder.build()

        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // For a screen 1080 px wide, the padding is 270 px on each side.
        val padding = (0.25 * width).toInt() // offset from edges of the map 25% of screen width
        // This overload takes the map size explicitly, and the full screen size is passed as the
        // map area.
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
        mMap.moveCamera(cu)

        // Setup Views according to map Path positions
        setupViews(points.first(), points.last())
    }

    private fun setupViews(first: Location, last: Location) {
        val source = Location("")
        source.longitude = first.longitude
        source.latitude = first.latitude
        val destination = Location("")
        destination.longitude = last.longitude
        destination.latitude = last.latitude

        // The two tags are what displayView uses to tell the results apart, since they may arrive
        // in either order.
        getAddressForLocation(source, "")
        getAddressForLocation(destination, Utils.getUid())

        val timeI = findViewById<TextView>(R.id.timeI)
        val timeII = findViewById<TextView>(R.id.timeII)


        // Example: "9:00 AM - 9:30 AM (30 min)" splits into two parts, giving "9:00 AM" and, after
        // the cut at " (", "9:30 AM". Any other count of parts leaves both views unchanged.
        val timeStamps: List<String>? = timeLineObject?.duration?.split(" - ")

        if (timeStamps != null && timeStamps.size == 2) {
            timeI.text = timeStamps[0]
            val endTimeStamps = timeStamps[1].substringBefore(" (")
            timeII.text = endTimeStamps
        }

    }



    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The map type falls back to normal when no preference is stored.
        var mapType = Utils.getPrefs().getInt(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)
        mMap.mapType = mapType
        mapUrl = timeLineObject?.staticMapUrl

        // Any style value other than dark, including none, gets the standard style.
        if(Utils.getStringFromPrefs("mapStyle") == "dark"){
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.dark_style))
        }else{
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.standard_style))
        }

        // The average speed is shown only when the max speed is present too.
        if(timeLineObject?.maxSpeed != null){
            maxSpeed.text = timeLineObject?.maxSpeed
            if(timeLineObject?.averageSpeed != null){
                averageSpeed.text = timeLineObject?.averageSpeed
            }
        }

        // Runs after mMap is assigned, because setUpPolylines draws on it.
        parseMapUrl(mapUrl)
        UserValidation.addLabelsAndPlaces(mMap, this)
    }

    /**
     * Receiver to get address resultData from FetchAddressForHistoryIntentService
     */
    inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {
        /**
         * Receives address from intent service and displays it
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

           val address = resultData.getString("ADDRESS")
            var queryUid = resultData.getString("UID")
            // The receiver was built with a null handler, so this callback runs on the sending
            // thread. The view update is therefore posted to the UI thread, and a missing address
            // leaves the view as it is.
            if (address != null) runOnUiThread { displayView(address, queryUid) }
        }
    }


}
