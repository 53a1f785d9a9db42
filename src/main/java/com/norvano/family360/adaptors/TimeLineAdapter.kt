/*
 * Shows a list of timeline rows in a RecyclerView. A row with a duration is a trip, drawn as a
 * route on a small map that can't be panned or zoomed. A row without one is a stay, labelled with
 * a saved place name or an address. When showLastItem is set, one extra row follows the data and
 * shows either a premium upsell or a hint. Each holder owns a MapView whose map arrives
 * asynchronously, so the trip's static map URL is kept in the MapView tag, and whichever of
 * bindView or onMapReady runs with a ready map parses its "path" query into points and draws them.
 * Assigning timeLineItems rebinds the whole list.
 */
package com.norvano.family360.adaptors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.ApplicationClass
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.activities.PlaceDetailActivity
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.activities.TripDetailsActivity
import com.norvano.family360.customfonts.CustomRegularTextView
import com.norvano.family360.customfonts.LatoRegular
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

import java.util.Locale

/**
 * context may be null, and every use of it is null-safe or guarded. showLastItem adds the footer
 * position. hideFirstLine hides the divider of the stay row at position 0.
 */
class TimeLineAdapter(val context: Context?, val showLastItem: Boolean, val hideFirstLine: Boolean = false) : RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder>() {
    /**
     * Built from the first parent seen in onCreateViewHolder and reused for every later holder.
     */
    private lateinit var mLayoutInflater: LayoutInflater

    /**
     * Parses the saved places of the currently selected circle from the shared-preferences JSON.
     * It returns an empty list when nothing is stored. It runs on every stay-row bind, so the JSON
     * is parsed again each time.
     */
    private fun loadCachePlaces(): ArrayList<ModelGeofence> {
        var cachedList = ArrayList<ModelGeofence>()
        val gson = Gson()
        // The key joins the cache prefix with the circle id, so each circle keeps its own list.
        val json = Utils.getPrefs().getString(Constants.placesCacheJson + Utils.currentSelectedCircle(), null)
        if (json != null) {
            cachedList = gson.fromJson<ArrayList<ModelGeofence>>(json, object : TypeToken<ArrayList<ModelGeofence?>?>() {}.type)
        }

        return cachedList
    }

    /**
     * Chooses the label of a stay row. It starts from the row's address and replaces it with the
     * name of any cached place whose radius contains the row. When several places match, the last
     * one in the list wins. A match also hides the "add to places" link.
     */
    private fun setUpPlaceMappedAddress(item: ModelTimeLine?, statusLabel: TextView, addPlace: TextView) {
        var builtAddress: String? = item?.currentAddress
        addPlace.visibility = View.VISIBLE
        for (geofence in loadCachePlaces()) {

            // The provider string is empty because only the coordinates are used, for distanceTo.
            val placeLocation = Location("").apply {
                latitude = geofence.latitude
                longitude = geofence.longitude
            }

            val rowLocation = Location("").apply {
                // The coordinates are stored as text, and they are only read here when at least
                // one cached place exists.
                latitude = item?.latitude?.toDouble()!!
                longitude = item?.longitude?.toDouble()!!
            }

            // The distance is in meters, which is compared with geofence.radius. For example, a
            // row 80 m from a place of radius 100 takes that place's name.
            val distanceInMeters = rowLocation.distanceTo(placeLocation)

            // A row with a null address keeps a null label, which onBindViewHolder then replaces
            // with the unknown-address text.
            if (item!!.currentAddress != null) {
                if (distanceInMeters <= geofence.radius) {
                    builtAddress = geofence.placeName
                    addPlace.visibility = View.GONE
                }
            }

        }

        addPlace.setOnClickListener {
            if (item?.latitude != null && item.longitude != null) {
                val intent = Intent(context, EditMyPlace::class.java)
                intent.putExtra(com.norvano.family360.other.Constants.latitude, item?.latitude!!.toDoubleOrNull())
                intent.putExtra(com.norvano.family360.other.Constants.longitude, item?.longitude!!.toDoubleOrNull())
                context?.startActivity(intent)
            }
        }

        // A reverse lookup is requested only when the label equals the unknown-address string. Its
        // result arrives later, and runOnUiThread requires the context to be an Activity.
        if (builtAddress == context?.getString(com.norvano.family360.R.string.unknown_address)) {
            val location = Location("")
            location.latitude = item?.latitude?.toDouble()!!
            location.longitude = item?.longitude?.toDouble()!!
            Utils.getAddress(location, context ?: return) { s ->
                (context as Activity).runOnUiThread {
                    // The holder may show another row by now; onBindViewHolder tags the label
                    // with the row it shows.
                    if (statusLabel.tag === item) statusLabel.text = s
                }
            }
        }

        // Set synchronously so the row has a label at once, and a later lookup result may replace
        // it.
        statusLabel.text = builtAddress
    }

    /**
     * The footer takes the position right after the data. For example, 5 items give 6 positions,
     * and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (showLastItem) {
            timeLineItems.size + 1
        } else {
            timeLineItems.size
        }
    }

    /**
     * Only assigning a new list notifies the adapter, while changing the list in place does not.
     */
    var timeLineItems: ArrayList<ModelTimeLine> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * There are three kinds of position: a trip (duration non-null), a stay (duration null), and
     * the footer at position == timeLineItems.size.
     */
    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {
        // Tags the label with the row it now shows, or null for the footer. This is what the check
        // inside the address callback compares against.
        holder.distance.tag = timeLineItems.getOrNull(position)
        if (position < timeLineItems.size) {
            val item = timeLineItems[position]
            holder.mapImage.isClickable = false
            if (item.duration != null) {
                holder.duration.text = item.duration
                holder.distance.text = item.distance
                holder.mapImage.visibility = View.VISIBLE
                // onMapReady may fire after this bind and reads the URL from this tag, so it draws
                // the row that is bound at that moment.
                holder.mapImage.tag = item.staticMapUrl
                holder.image.setImageDrawable(context?.resources?.getDrawable(com.norvano.family360.R.drawable.deep_purple_round))
                if (item.isShowTag) {
                    holder.tag.visibility = View.VISIBLE
                    holder.tag.text = Utils.getDayFromTimeStamp(item.walkStartTime)
                } else {
                    holder.tag.visibility = View.GONE
                }
                holder.addPlace.visibility = View.GONE
                // A trip opens its details only when it has a map URL.
                holder.container.setOnClickListener {
                    if (item.staticMapUrl != null) {
                        val intent = Intent(context, TripDetailsActivity::class.java)
                        intent.putExtra("timeLineObject", item)
                        context?.startActivity(intent)
                    }
                }

                // Draws the route now if the map is ready. Otherwise onMapReady draws it later
                // from the tag.
                holder.bindView(position)
            } else {
                holder.mapImage.visibility = View.GONE
                var range: String? = Utils.getTimeRange(item)
                // A tillTimeStamp below 100 is shown as an open-ended stay. The range becomes
                // "Since ..." built from the "timeStamp" entry, in lowercase.
                if (item.tillTimeStamp < 100) {
                    range = "Since " + Utils.getSmsTodayYestFromMilli(item.timeStamp?.get("timeStamp") as Long).lowercase(Locale.getDefault())
                }
                holder.duration.text = range
                holder.distance.text = item.currentAddress
                holder.image.setImageDrawable(context?.resources?.getDrawable(com.norvano.family360.R.drawable.deep_purple_round))
                // Runs after the raw address has been set, so a matching place name replaces it.
                // The null check that follows then covers rows that have no address.
                setUpPlaceMappedAddress(item, holder.distance, holder.addPlace)
                if (item.currentAddress == null) {
                    holder.distance.text = context?.getString(com.norvano.family360.R.string.unknown_address)
                }
                if (item.isShowTag) {
                    holder.tag.visibility = View.VISIBLE
                    holder.tag.text = Utils.getDayFromTimeStamp(item.walkStartTime)
                } else {
                    holder.tag.visibility = View.GONE
                }

                // This decides the final tag state for stay rows and replaces the state set just
                // above. The date tag shows only when isShowTag and showLastItem both hold, it
                // uses timeStamp rather than walkStartTime, and the divider is hidden.
                if (item.isShowTag && showLastItem) {
                    holder.dividingLine?.visibility = View.GONE
                    holder.tag.visibility = View.VISIBLE
                    holder.tag.text = Utils.getDayFromTimeStamp(item.timeStamp?.get("timeStamp"))
                } else {
                    holder.dividingLine?.visibility = View.VISIBLE
                    holder.tag.visibility = View.GONE
                }
                // Applied last, so it wins over the divider choice above.
                if (hideFirstLine && position == 0) {
                    holder.dividingLine?.visibility = View.GONE
                }
                // A stay opens place details only when it has no map URL.
                holder.container.setOnClickListener {
                    if (item.staticMapUrl == null) {
                        val intent = Intent(context, PlaceDetailActivity::class.java)
                        intent.putExtra("timeLineObject", item)
                        context?.startActivity(intent)
                    }
                }
            }
        } else {
            // Footer row. Free users get an upsell that opens the purchase screen.
            if (!Utils.premiumUser()) {
                holder.mapImage.visibility = View.GONE
                holder.addPlace.visibility = View.GONE
                holder.tag.visibility = View.GONE
                holder.distance.text = context?.getString(com.norvano.family360.R.string.unlock_premium)
                holder.duration.text = context?.getString(com.norvano.family360.R.string.end_of_free_history)
                holder.container.setOnClickListener {
                    context?.startActivity(Intent(context, PremiumPurchases::class.java))
                }
            } else {
                holder.mapImage.visibility = View.GONE
                holder.tag.visibility = View.GONE
                holder.addPlace.visibility = View.GONE
                holder.distance.text = context?.getString(com.norvano.family360.R.string.see_more_daywise)
                holder.duration.text = context?.getString(com.norvano.family360.R.string.tap_on_the_location_history)
                // An empty listener replaces the one this holder may still have from the row it
                // showed before.
                holder.container.setOnClickListener {
                }
            }
        }
    }

    /**
     * Holds one row's views together with its own MapView and the GoogleMap that arrives
     * asynchronously for it.
     */
    inner class TimeLineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView), OnMapReadyCallback {
        val duration: TextView = itemView.findViewById<CustomRegularTextView>(com.norvano.family360.R.id.duration)
        val mapImage = itemView.findViewById<MapView>(com.norvano.family360.R.id.mapImage)
        var distance = itemView.findViewById<CustomRegularTextView>(com.norvano.family360.R.id.distance)
        val tag = itemView.findViewById<LatoRegular>(com.norvano.family360.R.id.dateTag)
        val addPlace = itemView.findViewById<CustomRegularTextView>(com.norvano.family360.R.id.add_to_places)
        val image = itemView.findViewById<ImageView>(com.norvano.family360.R.id.member_image)
        /**
         * Null until onMapReady. Before then bindView only records the URL.
         */
        var map: GoogleMap? = null
        private var url: String? = null
        /**
         * A reused buffer of route points, cleared at the start of each parse.
         */
        private var pointList: ArrayList<Location>? = ArrayList()
        var line: Polyline? = null

        val container = itemView.findViewById<LinearLayout>(com.norvano.family360.R.id.layout_container)
        var dividingLine = itemView.findViewById<View?>(com.norvano.family360.R.id.line)

        /**
         * MapView needs its lifecycle calls forwarded, and here they are made once at
         * construction. getMapAsync then delivers the map to onMapReady later.
         */
        init {
            mapImage.onCreate(null)
            mapImage.onResume()
            mapImage.onPause()
            mapImage.getMapAsync(this)
        }

        /**
         * Expects "lat,lng", for example "12.5,77.6", which gives one point. Text with any other
         * number of commas adds nothing.
         */
        private fun parseAndAddCoordinates(param: String) {
            val coordinates = param.split(",")
            if (coordinates != null && coordinates.size == 2) {
                val lat = coordinates[0].toDouble()
                val lng = coordinates[1].toDouble()

                val location = Location("")
                location.latitude = lat
                location.longitude = lng

                pointList?.add(location)
            }
        }

        /**
         * Reads the "path" query parameter of the static map URL and splits it on "|" into
         * entries.
         */
        private fun parseMapUrl(mapUrl: String?, map: GoogleMap?) {
            if (mapUrl != null) {
                val uri = Uri.parse(mapUrl)
                val path = uri.getQueryParameter("path")
                pointList?.clear()
                // The first two "path" entries are skipped; only longer paths are read
                for ((index, param) in path?.split("|")?.withIndex() ?: emptyList()) {
                    // Example: "a|b|c|d" has 4 entries, so c and d are read. A path with 3 or
                    // fewer entries yields no points, and then nothing is drawn.
                    if ((path?.split("|")?.size ?: 0) > 3 && index > 1) {
                        parseAndAddCoordinates(param)
                    }
                }
                // Drawing happens only when at least one point was parsed, because setUpPolylines
                // reads the first and last points.
                pointList?.takeIf { it.isNotEmpty() }?.let { setUpPolylines(it) }
            }
        }

        /**
         * Draws the route with straight segments at width 6, in purple with alpha 130 of 255. It
         * adds a "from" marker at the first point and a "to" marker at the last. The camera is
         * then fitted around every point, and the list must be non-empty.
         */
        private fun setUpPolylines(points: ArrayList<Location>) {
            val polylineOptions = PolylineOptions().width(6f)
                .color(Color.argb(130, 128, 88, 252))
                .geodesic(false)

            if (points.isNotEmpty()) {
                for (point in points) {
                    val lat = point.latitude
                    val lon = point.longitude
                    polylineOptions.add(LatLng(lat, lon))
                }
            }
            line = map?.addPolyline(polylineOptions)
            // The bounds cover every point, so the whole route stays in view.
            val builder = LatLngBounds.Builder()
            points.forEach {
                builder.include(LatLng(it.latitude, it.longitude))
            }
            val source = LatLng(points.first().latitude, points.first().longitude)
            val sourceMarkerOption = MarkerOptions()
                .position(source)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(context, com.norvano.family360.R.layout.source_marker_layout)))
                .title(context?.getString(com.norvano.family360.R.string.from))
            map?.addMarker(sourceMarkerOption)


            val destination = LatLng(points.last().latitude, points.last().longitude)
            val destinationMarkerOption = MarkerOptions()
                .position(destination)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getIcon(context, com.norvano.family360.R.layout.destination_marker_layout)))
                .title(context?.getString(com.norvano.family360.R.string.to))
            map?.addMarker(destinationMarkerOption)

            val bounds = builder.build()
            val width = context?.resources?.displayMetrics?.widthPixels!!
            val height = context?.resources?.displayMetrics?.heightPixels!!
            // The padding is a quarter of the screen width on each side. For example, a width of
            // 1080 px gives 270 px.
            val padding = (width * 0.25).toInt()
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            // A bounds-with-padding camera update needs a map that has been laid out, so the move
            // waits for the map-loaded callback.
            map?.setOnMapLoadedCallback {
                map?.moveCamera(cameraUpdate)
            }
        }

        /**
         * Called for trip rows from onBindViewHolder. It records the URL and, once the map exists,
         * resets the map type, style and gestures. It also clears the previous row's line and
         * markers before drawing this row's route.
         */
        fun bindView(position: Int) {
            val item: ModelTimeLine? = timeLineItems[position]
            url = item?.staticMapUrl
            if (map == null) {
                return
            }
            if (map != null) {
                map?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            if (map != null) {
                map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, com.norvano.family360.R.raw.standard_style))
            }
            if (map != null) {
                map?.uiSettings?.setAllGesturesEnabled(false)
            }
            if (map != null) {
                map?.clear()
            }
            if (url != null) {
                parseMapUrl(url, map)
            }
        }

        /**
         * Empties the map and sets its type to none, the same reset onViewRecycled performs.
         */
        fun clearView() {
            if (map != null) {
                if (map != null) {
                    map?.clear()
                }
                if (map != null) {
                    map?.mapType = GoogleMap.MAP_TYPE_NONE
                }
            }
        }

        /**
         * Runs once the map is available, which may be after binding. The URL is taken from the
         * MapView tag so that the row currently bound is drawn. With no URL, as for a stay row, it
         * returns before any setup.
         */
        override fun onMapReady(googleMap: GoogleMap?) {
            // Initializing first lets BitmapDescriptorFactory build the marker icons in
            // setUpPolylines.
            MapsInitializer.initialize(ApplicationClass.getAppContext())
            googleMap ?: return
            map = googleMap
            url = mapImage.tag as String?
            if (url == null) {
                return
            }
            if (map != null) {
                map?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            if (map != null) {
                map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, com.norvano.family360.R.raw.standard_style))
            }
            if (map != null) {
                map?.uiSettings?.setAllGesturesEnabled(false)
            }
            if (map != null) {
                map?.clear()
            }
            if (url != null) {
                parseMapUrl(url, map)
            }
        }
    }

    /**
     * Every position uses the same row layout. Rows differ only in how onBindViewHolder fills
     * them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder {
        if (!this::mLayoutInflater.isInitialized) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        return TimeLineViewHolder(mLayoutInflater.inflate(com.norvano.family360.R.layout.item_timeline, parent, false), viewType)
    }

    /**
     * Removes the old route and sets the map type to none so a reused holder doesn't briefly show
     * another row's trip. bindView sets the type back to normal.
     */
    override fun onViewRecycled(holder: TimeLineViewHolder) {
        if (holder.map != null) {
            holder.map?.clear()
            holder.map?.mapType = GoogleMap.MAP_TYPE_NONE
        }
    }
}
