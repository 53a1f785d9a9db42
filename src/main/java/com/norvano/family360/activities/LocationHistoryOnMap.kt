/*
 * Shows one tracked user's location history for a chosen day on a Google map, with numbered
 * markers, a connecting polyline, a horizontal strip of recent dates and a bottom-sheet timeline.
 * onCreate reads the user id and name from the intent, calls initializePoints for the intent's
 * date and builds the date strip; tapping a date calls initializePoints again with that date.
 * initializePoints checks a per-circle flag in Firebase and, if the flag is absent, setUpData
 * subscribes a HistoryViewModel whose observer feeds historyPointList into setUpMarkers,
 * setUpPolylines and the timeline adapter. The markers list and the companion's locationIndex
 * drive the previous and next buttons, which move the camera and look up the chosen marker's
 * address. The map arrives later through onMapReady, so the drawing steps skip their map work
 * while mMap is still null.
 */
package com.norvano.family360.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.adaptors.TimeLineAdapter
import com.norvano.family360.dataModels.HistoryId
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.database.FetchLocationHistory
import com.norvano.family360.database.HistoryViewModel
import com.norvano.family360.databinding.HistoryBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

import java.io.IOException
import java.security.AccessController
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

class LocationHistoryOnMap : FragmentActivity(), OnMapReadyCallback {
    var nextLoc: ImageButton? = null
    var prevLoc: ImageButton? = null
    var locationHistoryRecyclerView: RecyclerView? = null
    var adapter: FirebaseRecyclerAdapter<*, *>? = null
    private var inAnimation: AlphaAnimation? = null
    private var outAnimation: AlphaAnimation? = null
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var mMap: GoogleMap? = null
    var refreshMap: ImageButton? = null
    /**
     * Markers currently on the map, in the order setUpMarkers added them; initializePoints resets
     * it and the previous/next buttons index into it with locationIndex.
     */
    private var markers: ArrayList<Marker>? = null
    var line: Polyline? = null
    private var mReceiver: AddressReceiver? = null
    var touchedUserName: String? = null
    private var titleView: TextView? = null
    /**
     * Adapter position of the last tapped date row, or -1 before any tap; bindMember compares it
     * with each row's position to pick the text color.
     */
    var rowIndex = -1
    private var touchedUserId: String? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    /**
     * Latest points delivered by the view model observer; the refresh button redraws from this
     * list without querying again.
     */
    private var historyPointList = ArrayList<ModelHistory>()
    private var finalTimeLineList = ArrayList<ModelTimeLine>()
    private var historyViewModel: HistoryViewModel? = null
    /**
     * Kept so setUpData can detach the previous observer before subscribing a new view model;
     * otherwise an earlier day's updates could still redraw the map.
     */
    private var observer: Observer<List<ModelHistory>>? = null
    private var bottomSheet: LinearLayout? = null

    private lateinit var adapt: TimeLineAdapter
    /**
     * The singleton RecycleListener, attached to the timeline list in setUpData.
     */
    private val recycleListener = RecycleListener
    lateinit var binding: HistoryBinding
    private lateinit var timeLineRecyclerView: RecyclerView
    /**
     * Resets the screen for one day and starts loading its points; a null selectedDate falls back
     * to the intent's Constants.currentDate extra. It runs once from onCreate and again for each
     * tapped date, so every call clears the map, the markers, the timeline list and locationIndex
     * and re-registers the button listeners. showAllPoints is passed through to setUpData and the
     * refresh button.
     */
    fun initializePoints(selectedDate: String?, showAllPoints: Boolean = false) {
        var selectedDatesLocal = selectedDate
        if (selectedDatesLocal == null)
            selectedDatesLocal = intent.getStringExtra(Constants.currentDate)
        showSlider()

        // On the first call from onCreate the map is usually not ready yet, so this does nothing
        // until onMapReady has set mMap.
        mMap?.clear()
        mReceiver = AddressReceiver(null)
        sharedPreferences = Utils.prefs
        editor = sharedPreferences?.edit()
        titleView = findViewById(R.id.titleText)
        markers = ArrayList()
        // locationIndex lives in the companion object and outlives this call, so it is reset here
        // so that previous/next start again from the first marker.
        locationIndex = 0
        finalTimeLineList.clear()
        refreshMap = findViewById(R.id.refresh_map)
        prevLoc = findViewById(R.id.prev)
        nextLoc = findViewById(R.id.next)
        if (selectedDatesLocal != null) {
            // Dates are stored in year-month-day form with hyphens; if parsing fails, the raw
            // string is shown as the title instead of the formatted day.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            try {
                val parsedDate = sdf.parse(selectedDatesLocal)
                println(parsedDate)
                // A null parse result is passed on to Utils.getDayFromTimeStamp as null.
                val dateToShow =
                    Utils.getDayFromTimeStamp(if (parsedDate != null) parsedDate.time else null)
                titleView?.text = dateToShow
            } catch (e: ParseException) {
                e.printStackTrace()
                titleView?.text = selectedDatesLocal
            }

        }
        setUpPrevsAndNext()
        showProgress()
        // History is loaded only when a circle is currently selected; with no circle, no query
        // runs and the map stays empty.
        val circleName = Utils.currentSelectedCircle()
        if (circleName != null) {
            // Reads UsersInfo/<user>/unsharingLocationCirclesList/<circle> once. touchedUserId
            // cannot be null here, because onCreate returns before this call when the id is
            // missing. If the node exists, no points are loaded and a snackbar asks for another
            // day instead.
            FirebaseDatabase.getInstance().reference
                .child("UsersInfo").child(touchedUserId!!)
                .child(Constants.unsharingLocationCirclesList).child(circleName)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            setUpData(selectedDatesLocal, showAllPoints)
                            showSlider()
                        } else {
                            hideProgress()
                            val s =
                                Snackbar.make(
                                    findViewById(R.id.cl),
                                    getString(R.string.no_locations_available_choose_another_day),
                                    Snackbar.LENGTH_LONG
                                )
                            s.show()
                            collapseSlider()
                        }
                    }


                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })
        }



        // The map fragment is asked again on every call; onMapReady then stores the map and
        // applies the shared map setup.
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        // Redraws markers and the line from the points already held, then disables the button for
        // 2000 ms so repeated taps cannot stack redraws.
        refreshMap?.setOnClickListener {
            Toast.makeText(this, getString(R.string.refreshing_map), Toast.LENGTH_SHORT).show()
            setUpMarkers(historyPointList, showAllPoints)
            setUpPolylines(historyPointList)
            refreshMap?.isClickable = false
            Handler().postDelayed({
                refreshMap?.isClickable = true
            }, 2000)
        }

        findViewById<View>(R.id.map_type).setOnClickListener {
            UserValidation.showMapTypeSelectorDialog(this@LocationHistoryOnMap, mMap)
        }

    }

    /**
     * Binds the horizontal date strip to the last limit children of
     * userLocationHistory/<userId>/dates, each read as a String. FirebaseRecyclerAdapter receives
     * data only between startListening and stopListening; because onCreate builds it before
     * onStart runs, onStart's startListening starts it.
     */
    private fun setUpLocationDates(userId: String, limit: Int) {
        locationHistoryRecyclerView =
            findViewById(R.id._location_history_recycler_view)


        val datesQuery =
            FirebaseDatabase.getInstance().reference.child(Constants.userLocationHistory).child(userId).child(
                Constants.dates).limitToLast(limit)
        val options = FirebaseRecyclerOptions.Builder<String>()
            .setQuery(datesQuery, String::class.java)
            .build()
        adapter = object : FirebaseRecyclerAdapter<String, historyViewHolder>(options) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): historyViewHolder {

                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.sample_location_date, parent, false)
                return historyViewHolder(view, this@LocationHistoryOnMap)
            }

            override fun onBindViewHolder(holder: historyViewHolder, position: Int, model: String) {
                holder.bindMember(
                    model,
                    this@LocationHistoryOnMap,
                    touchedUserName,
                    uid = userId,
                    position = position,
                    ref = getRef(position),
                    context = this@LocationHistoryOnMap
                )
            }
        }

        // A horizontal layout manager with reversed order and stack-from-end decides where the
        // newest dates from limitToLast sit in the strip.
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        manager.setStackFromEnd(true)
        locationHistoryRecyclerView?.layoutManager = manager
        locationHistoryRecyclerView?.adapter = adapter
    }

    /**
     * Holds one date chip of the strip.
     */
    inner class historyViewHolder(private val mView: View, private val screen: LocationHistoryOnMap?)
        : RecyclerView.ViewHolder(mView) {

        /**
         * Shows the date as a day label via Utils.getDayFromTimeStamp, falling back to the raw
         * string when it is not year-month-day, and colors the text by whether this row is the
         * selected one.
         */
        fun bindMember(
            date: String?,
            activity: Activity?,
            username: String?,
            uid: String?,
            position: Int,
            ref: DatabaseReference?,
            context: Context
        ) {

            val dateView = mView.findViewById<TextView>(R.id._date_of_outer_location_history)
            val back = mView.findViewById<LinearLayout>(R.id.back)


            if (date != null) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                try {
                    val parsedDate = sdf.parse(date)
                    println(parsedDate)
                    val day = Utils.getDayFromTimeStamp(parsedDate.time)
                    dateView.text = day
                } catch (e: ParseException) {
                    e.printStackTrace()
                    dateView.text = date
                }

            }
            // Both branches set the same background, so only the text color marks the selected
            // row.
            if (this@LocationHistoryOnMap.rowIndex == position) {
                dateView.setBackgroundResource(R.drawable.rectangle_gray_border)
                dateView.setTextColor(Color.parseColor("#a2a6ac"))
            } else {
                dateView.setBackgroundResource(R.drawable.rectangle_gray_border)
                dateView.setTextColor(Color.parseColor("#1c2e42"))
            }
            // Records the tapped position, reloads the map for that date, then
            // notifyDataSetChanged rebinds every visible row so the selected color moves to the
            // new row.
            mView.setOnClickListener {
                this@LocationHistoryOnMap.rowIndex = position
                screen?.initializePoints(date)
                this@LocationHistoryOnMap.adapter!!.notifyDataSetChanged()
            }

        }
    }

    /**
     * Accepts a result bundle and posts its "ADDRESS" string to the address text on the UI thread;
     * a result without that key is ignored.
     */
    inner class AddressReceiver(handler: Handler?) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val address = resultData.getString("ADDRESS")
            if (address != null) {
                runOnUiThread(Runnable { setAddress(address) })
            }
        }
    }

    /**
     * Looks up the address asynchronously through Utils.getAddress; a null result leaves the
     * current text in place.
     */
    private fun getAddressForLocation(location: Location, uid: String) {
        Utils.getAddress(location, this) { address ->
            print(address)
            if (address != null) setAddress(address)
        }
    }

    /**
     * Wrapped in runOnUiThread so that address callbacks arriving on other threads can still
     * update the view.
     */
    private fun setAddress(address: String) {
        runOnUiThread {
            val setAddress = findViewById<TextView>(R.id.setAddress)
            setAddress.text = address
        }
    }


    /**
     * Set to true by the map click listener registered in setUpMarkers.
     */
    private var movedCameraOnce = false


    /**
     * Replaces the markers with a subset of the points: index 0, the last index and whichever
     * indices Utils.isPointChosen picks for the list size. For five points, indices 0 and 4 are
     * drawn, and indices 1 to 3 only if chosen. The first marker gets a "start" place icon, the
     * last gets the user's picture and name label, and the rest get a numbered marker. Points
     * missing latitude, longitude or accuracy are skipped, but labels still use i + 1, so numbers
     * can have gaps.
     */
    private fun setUpMarkers(points: ArrayList<ModelHistory>, showAllPoints: Boolean) {
        hideProgress()
        val inflater = if (AccessController.getContext() != null)
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        else null
        val mMarkerView = inflater?.inflate(R.layout.custom_marker_2, null) ?: throw NullPointerException()
        // One inflated view is shared by all middle markers; its number is set before each bitmap
        // is drawn, so each bitmap keeps its own number.
        val text = mMarkerView.findViewById<TextView>(R.id.location_number)

        if (mMap != null) {
            // Old markers are removed from the map before the list is cleared; clearing the list
            // alone would leave them drawn.
            markers?.forEach { it.remove() }
            markers?.clear()

            for (i in 0 until points.size) {
                val chosen =
                    Utils.isPointChosen(i, points.size)
                if (chosen || i == 0 || i == points.size - 1) {
                    if (points[i].latitude != null && points[i].longitude != null && points[i].accuracy != null) {
                        val lat = java.lang.Double
                            .valueOf(points[i].latitude!!)
                        val lon = java.lang.Double
                            .valueOf(points[i].longitude!!)
                        val location =
                            LatLng(lat, lon)

                        val options = MarkerOptions()
                        // The title is built from the "timeStamp" entry, e.g. "3. @ 2:05 PM", with
                        // "-2:40 PM" appended when tillTimeStamp is positive and at least two
                        // minutes later.
                        var timeOfPoint: String? =
                            (i + 1).toString() + ". " + getDateCurrentTimeZone(points[i].timeStamp!!["timeStamp"]!!)
                        val tillTimeStampString: String? =
                            if (points[i].tillTimeStamp > 0) getTillCurrentTimeZone(
                                points[i].timeStamp!!["timeStamp"]!!,
                                points[i].tillTimeStamp
                            ) else null
                        if (tillTimeStampString != null && tillTimeStampString != "") timeOfPoint += tillTimeStampString
                        // Accuracy is parsed and rounded to whole metres, e.g. "12.6" becomes "13
                        // mts" inside the R.string.acc_upto text.
                        val snippet = getString(
                            R.string.acc_upto,
                            java.lang.Double.parseDouble(points[i].accuracy!!).roundToInt().toString() + " mts"
                        )


                        options.position(location).title(timeOfPoint)
                            .snippet(snippet)

                        text.text = (i + 1).toString()


                        // Captured by the picture callback below, which swaps this marker's icon
                        // for the version with the loaded picture once the marker is assigned.
                        var added: Marker? = null
                        if (i == points.size - 1)

                            options.icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    getIconWithSpeedLabel(touchedUserId){
                                        added?.setIcon(BitmapDescriptorFactory.fromBitmap(it))
                                    }
                                )
                            )
                        else if (i == 0) {
                            options.icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    Utils.getIcon(
                                        this,
                                        R.layout.custom_place_marker,
                                        getString(R.string.start)
                                    )
                                )
                            )
                        } else options.icon(
                            BitmapDescriptorFactory.fromBitmap(
                                createDrawableFromView(
                                    this,
                                    mMarkerView
                                )
                            )
                        )

                        // The new marker goes both into markers and into added, which the picture
                        // callback uses.
                        markers!!.add(mMap!!.addMarker(options).also { added = it })

                        // fit the camera to every marker placed so far
                        val builder = LatLngBounds.Builder()
                        for (marker in markers!!) {
                            builder.include(marker.position)
                            // The map shows one info window at a time, so after this loop the
                            // window of the last marker in the list stays open.
                            marker.showInfoWindow()
                        }
                        val bounds = builder.build()

                        // Refits the camera after each added marker, with 150 px padding, so the
                        // final view holds every marker drawn; this two-argument form needs the
                        // map view to be laid out already.
                        val cu = CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            150
                        )
                        mMap!!.moveCamera(cu)
                        // Tapping empty map hides the "add place" button that a marker tap shows.
                        mMap!!.setOnMapClickListener {
                            val addPlace = findViewById<Button>(R.id.add_place)
                            addPlace.setVisibility(View.INVISIBLE)
                            movedCameraOnce = true
                        }
                        // A marker tap shows its info window, shows an "add place" button that
                        // opens EditMyPlace with the marker's coordinates, and geocodes the
                        // position on the UI thread; on IOException or no result, the text stays
                        // "loading". Returning true consumes the tap, so the map's default marker
                        // handling does not run.
                        mMap!!.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { clickedMarker ->
                            val setAddress = findViewById<TextView>(R.id.setAddress)
                            setAddress.text = getString(R.string.loading)
                            clickedMarker.showInfoWindow()
                            val position = clickedMarker.position
                            val addPlace = findViewById<Button>(R.id.add_place)
                            addPlace.visibility = View.VISIBLE
                            val finalLng = position.longitude
                            val finalLat = position.latitude
                            addPlace.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    val myIntent = Intent(
                                        this@LocationHistoryOnMap,
                                        EditMyPlace::class.java
                                    )
                                    myIntent.putExtra(Constants.latitude, finalLat)
                                    myIntent.putExtra(
                                        Constants.longitude,
                                        finalLng
                                    )
                                    startActivity(myIntent)
                                }
                            })
                            val geocoder =
                                Geocoder(this@LocationHistoryOnMap, Locale.getDefault())
                            try {
                                val listAddresses =
                                    geocoder.getFromLocation(position.latitude, position.longitude, 1)
                                if (!listAddresses.isNullOrEmpty())
                                    setAddress.text = listAddresses[0].getAddressLine(0)
                            } catch (e: IOException) {
                            }

                            true
                        })
                    }
                }
            }
        }
    }

    /**
     * Joins every point that has both coordinates, in list order, with a 2 px gray
     * straight-segment line; unlike the markers, no points are thinned out and accuracy is not
     * needed. The previous line is removed first; if the map is not ready, nothing new is drawn.
     */
    private fun setUpPolylines(points: ArrayList<ModelHistory>) {
        val polylineOptions =
            PolylineOptions().width(2f).color(Color.GRAY)
        polylineOptions.geodesic(false)
        if (!points.isEmpty()) {
            for (i in points.indices) {
                if (points[i].latitude != null && points[i].longitude != null) {
                    val lat = java.lang.Double.valueOf(points[i].latitude!!)
                    val lon = java.lang.Double
                        .valueOf(points[i].longitude!!)
                    val location =
                        LatLng(lat, lon)
                    polylineOptions.add(location)
                }
            }
        }
        line?.remove()
        if (mMap != null) line = mMap!!.addPolyline(polylineOptions)
    }

    /**
     * Resets the companion's locationIndex, which would otherwise carry over to the next opening
     * of this screen.
     */
    override fun onBackPressed() {
        locationIndex = 0
        hideProgress()
        super.onBackPressed()
    }

    /**
     * Sets up the layout, bottom sheet and timeline list, then loads the day from the intent and
     * the date strip; a missing user id returns early, leaving the layout without data or
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.primary)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_see_on_map)
        bottomSheet = findViewById(R.id.bottomSheet)
        bottomSheetBehavior = BottomSheetBehavior.from<LinearLayout>(bottomSheet!!)
        timeLineRecyclerView = findViewById(R.id.travelTimeLine)

        touchedUserId = intent.getStringExtra(Constants.touchedUserId) ?: return
        touchedUserName = intent.getStringExtra(Constants.touchedUserName)
        initializePoints(null)
        // The subscription flag is stored per signed-in user by appending the FirebaseAuth uid to
        // Constants.subscribed; subscribed users get the last 50 dates, others the last 3.
        val prefs = getSharedPreferences(Constants.privatePrefs, Context.MODE_PRIVATE)
        if (prefs.getBoolean(Constants.subscribed + FirebaseAuth.getInstance().uid, false)) {
            setUpLocationDates(touchedUserId ?: throw NullPointerException(), 50)
        } else setUpLocationDates(touchedUserId ?: throw NullPointerException(), 3)

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * Stores the map and applies the shared map setup and labels; any drawing attempted before
     * this point skipped its map work.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap?.let { UserValidation.setupMap(it, this) }
        UserValidation.addLabelsAndPlaces(mMap, this)
    }

    override fun onPause() {
        super.onPause()
        hideProgress()
    }

    /**
     * Ties the date strip's Firebase listening to the visible lifecycle; onStop stops it again.
     */
    override fun onStart() {
        super.onStart()
        adapter?.startListening()
    }

    override fun onStop() {
        super.onStop()
        adapter?.stopListening()
    }

    /**
     * Fades the progress overlay in over 200 ms; hideProgress fades it out the same way and
     * removes it from layout.
     */
    private fun showProgress() {
        val progressBarHolder = findViewById<FrameLayout>(R.id.progressBarHolder)
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation?.duration = 200
        progressBarHolder?.animation = inAnimation
        progressBarHolder?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        val progressBarHolder = findViewById<FrameLayout>(R.id.progressBarHolder)
        outAnimation = AlphaAnimation(1f, 0f)
        outAnimation?.duration = 200
        progressBarHolder?.animation = outAnimation
        progressBarHolder?.visibility = View.GONE
    }


    /**
     * Shows a loading text, starts an address lookup for the point and animates the camera to it
     * at zoom 15.
     */
    private fun moveToCurrentLocation(currentLocation: LatLng) {
        if (mMap != null) {
            val setAddress = findViewById<TextView>(R.id.setAddress)
            setAddress.text = "loading..."
            val location = Location("")
            location.longitude = currentLocation.longitude
            location.latitude = currentLocation.latitude
            getAddressForLocation(location, Constants.uid)
            mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))
        }
    }

    /**
     * locationIndex stays within 0 and markers.size - 1: with 3 markers and index 2, next gives 3,
     * clamped back to 2; with no markers, the size check skips both buttons. From a fresh index of
     * 0, the first next press moves to marker 1.
     */
    private fun setUpPrevsAndNext() {
        prevLoc!!.setOnClickListener {
            if (markers!!.size > locationIndex) {
                locationIndex -= 1
                locationIndex = if (locationIndex < 0) 0 else locationIndex
                moveToCurrentLocation(markers!![locationIndex].position)
                markers!![locationIndex].showInfoWindow()
            }
        }
        nextLoc!!.setOnClickListener {
            if (markers!!.size > locationIndex) {
                locationIndex += 1
                locationIndex = if (locationIndex >= markers!!.size) markers!!.size - 1 else locationIndex
                moveToCurrentLocation(markers!![locationIndex].position)
                markers!![locationIndex].showInfoWindow()
            }
        }


    }

    /**
     * Renders custom_marker_layout with only the shortened name. The name rule: text before the
     * first space, cut to 7 characters; with no space, the whole name if it has at most 8
     * characters, else its first 7. A name whose first space is at index 3 gives 3 characters; one
     * whose first space is at index 9 gives 7.
     */
    private fun getIcon(): Bitmap? {
        var marker: Bitmap? = null
        //creates a marker view to show on the map
        val context = ApplicationClass.getAppContext()
        if (context != null) {
            var mMarker: View? = null
            if (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                mMarker = inflater.inflate(R.layout.custom_marker_layout, null)
            }
            if (mMarker != null) {
                val nameView = mMarker.findViewById<View>(R.id.markerName) as TextView
                if (touchedUserName != null) {
                    var charRec = touchedUserName!!.indexOf(' ')
                    if (charRec > 7)
                        charRec = 7
                    if (charRec >= 0)
                        nameView.text = touchedUserName!!.substring(0, charRec)
                    else {
                        if (touchedUserName!!.length <= 8) {
                            nameView.text = touchedUserName
                        } else {
                            nameView.text = touchedUserName!!.substring(0, 7)
                        }
                    }
                }
            }
            if (mMarker != null) {
                marker = CircleMap.createDrawableFromView(this@LocationHistoryOnMap, mMarker)
            }
        }
        return marker
    }


    /**
     * Returns at once a bitmap of custom_marker_layout with the layout's own picture and the
     * shortened name (same rule as getIcon). If a URL is cached under "cachedImageUrl" plus uid,
     * Glide loads it later, the view is drawn again and function receives the new bitmap, which
     * setUpMarkers uses to replace the last marker's icon.
     */
    private fun getIconWithSpeedLabel(uid: String?, function:(bitmap: Bitmap)->Unit): Bitmap? {
        var marker: Bitmap? = null
        //creates a marker view to show on the map
        val context = ApplicationClass.getAppContext()
        var mMarker: View? = null
        if (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mMarker = inflater.inflate(R.layout.custom_marker_layout, null)
        }
        if (mMarker != null) {
            val pic = mMarker.findViewById<View>(R.id.markerImage) as ImageView
            val nameView = mMarker.findViewById<View>(R.id.markerName) as TextView
            val cachedImage:String?= Utils.getStringValue("cachedImageUrl" + uid, null)
            if(cachedImage!=null){
                cachedImage?.let {
                    Glide.with(pic.context)
                        .load(cachedImage)
                        .into(object: ImageViewTarget<Drawable>(pic){
                            override fun setResource(resource: Drawable?) {
                                pic.setImageDrawable(resource)
                                marker = CircleMap.createDrawableFromView(this@LocationHistoryOnMap, mMarker)
                                marker?.let { function(it) }
                            }
                        })
                }
            }

            // The name is set before the bitmap below is drawn, and the later Glide callback draws
            // the same view again, so both bitmaps carry the name.
            if (touchedUserName != null) {
                var charRec = touchedUserName!!.indexOf(' ')
                if (charRec > 7)
                    charRec = 7
                if (charRec >= 0)
                    nameView.text = touchedUserName!!.substring(0, charRec)
                else if (touchedUserName!!.length <= 8) {
                    nameView.text = touchedUserName
                } else {
                    nameView.text = touchedUserName!!.substring(0, 7)
                }
            }
        }
        if (mMarker != null) {
            marker = CircleMap.createDrawableFromView(this@LocationHistoryOnMap, mMarker)
        }
        return marker
    }


    /**
     * Formats only hour, minute and AM/PM in the device's default zone, e.g. a 14:05 timestamp
     * gives "@ 2:05 PM".
     */
    fun getDateCurrentTimeZone(timestamp: Long): String {
        val date = Date(timestamp)
        return "@ " + SimpleDateFormat("h:mm a").format(date)
    }

    /**
     * Returns an empty string when the stay lasted under two minutes, e.g. 90 s gives "", while 5
     * minutes gives "-" plus the end time, such as "-2:10 PM".
     */
    private fun getTillCurrentTimeZone(timeStamp: Long, tillTimeStamp: Long): String {
        if (tillTimeStamp - timeStamp < DateUtils.MINUTE_IN_MILLIS * 2) return ""
        val date = Date(tillTimeStamp)
        return "-" + SimpleDateFormat("h:mm a").format(date)
    }

    /**
     * Builds a new timeline adapter and a new HistoryViewModel for the user and day, detaching any
     * earlier observer first. Two HistoryId entries are passed: one with the user id and date, one
     * with "NA" fields, each with a key built from the user id and date. Nothing happens when the
     * user id or date is null.
     */
    fun setUpData(date: String?, showAllPoints: Boolean) {
        touchedUserId?.let { userId ->
            date?.let { d ->
                Log.e(TAG, "Date is $d")
                val manager = LinearLayoutManager(this)
                adapt = TimeLineAdapter(this, false, true)
                timeLineRecyclerView.layoutManager = manager
                timeLineRecyclerView.adapter = adapt
                timeLineRecyclerView.setRecyclerListener(recycleListener)
                if (observer != null)
                    historyViewModel?.history?.removeObserver(observer!!)
                val historyIds = arrayListOf<HistoryId>(HistoryId(userId, d, "$userId\$\$$d"))
                historyIds.add(HistoryId("NA", "NA", "$userId$$d"))
                historyViewModel = application?.let { HistoryViewModel(it, historyIds) }
                // Each emission replaces historyPointList; an empty list hides the progress, a
                // non-empty one redraws markers and line. The timeline is updated from
                // processHistory in both cases.
                observer = object : Observer<List<ModelHistory>> {
                    override fun onChanged(points: List<ModelHistory>) {
                        Log.e(TAG, "Observer called ${points.size}")
                        historyPointList.clear()
                        historyPointList.addAll(points)
                        if (historyPointList.isEmpty()) {
                            hideProgress()
                            collapseSlider()
                        } else {
                            setUpMarkers(historyPointList, showAllPoints)
                            setUpPolylines(historyPointList)
                            showSlider()
                        }
                        adapt.timeLineItems = FetchLocationHistory().processHistory(points, true)
                    }
                }
                // Observes with this activity as lifecycle owner, so updates arrive only while it
                // is active and stop when it is destroyed.
                observer?.let { historyViewModel?.history?.observe(this, it) }

            }
        }


    }

    /**
     * Hides the empty-state text and sets the bottom sheet's peek height to 150 px, so a strip of
     * the timeline stays visible.
     */
    private fun showSlider() {
        val emptyView = findViewById<TextView>(R.id.emptyView)
        emptyView.visibility = View.GONE

        bottomSheetBehavior.peekHeight = 150
    }

    private fun collapseSlider() {
    }

    companion object {
        /**
         * Companion state shared by every instance of this activity and kept after it finishes,
         * which is why initializePoints and onBackPressed reset it.
         */
        private var locationIndex = 0
        private val TAG = LocationHistoryOnMap::class.java.simpleName
        private val MAP_TYPE_ITEMS =
            arrayOf<CharSequence>("Normal", "Hybrid", "Satellite", "Terrain")

        /**
         * Renders a view to a bitmap at its measured size. The context must be an Activity and the
         * view non-null. The raw screen pixel counts are passed as measure specs, which carry the
         * UNSPECIFIED mode, so the view takes its natural size.
         */
        fun createDrawableFromView(context: Context, view: View?): Bitmap {
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            view!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
            view.layout(
                0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels
            )
            view.buildDrawingCache()
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            return bitmap
        }
    }
}
