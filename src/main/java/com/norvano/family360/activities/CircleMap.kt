/*
 * A map fragment whose MapView is created in onCreateView and follows the fragment's resume, pause
 * and view destruction. Once the map is ready, a database listener delivers member lists for the
 * selected circle. Each list refills the panel's adapter, updates the uid-keyed markers and sets
 * the toolbar subtitle to the newest update time. The camera fits all markers only on the first
 * non-empty list after each start or refresh, so later updates don't pull the view away. Marker
 * taps look the member up by tag and open the distance line and an action dialog.
 */
package com.norvano.family360.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.adaptors.MembersRecyclerAdapter
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.databinding.MapBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The selected circle's members on a map, with the member list in the sliding panel. Member
 * records are read live from <populateMemberListNavigation>/<circle> while the view exists.
 */
class CircleMap : Fragment(), OnMapReadyCallback, MainActivity.OnBackPressed {
    companion object {
        @JvmStatic
        fun createDrawableFromView(context: Context, view: View?): Bitmap =
            LocationHistoryOnMap.createDrawableFromView(context, view)
    }

    private lateinit var binding: MapBinding
    /**
     * Null until onMapReady and again after onDestroyView; every use here tolerates null.
     */
    private var mMap: GoogleMap? = null
    private var adapter: MembersRecyclerAdapter? = null
    /**
     * The last list from the listener; the marker click handler searches it for the tapped uid.
     */
    private var members: List<ModelLocation> = ArrayList()
    /**
     * Keyed by uid, so a new list moves existing markers instead of adding duplicates.
     */
    private val markers = HashMap<String, Marker>()
    /**
     * Reference and listener are kept together, so stopListening removes the exact listener from
     * the reference it was added to.
     */
    private var membersRef: DatabaseReference? = null
    private var membersListener: ValueEventListener? = null
    /**
     * Set once the camera has been fitted to the members; the refresh button clears it so the next
     * list refits.
     */
    private var movedCameraOnce = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapBinding.inflate(inflater, container, false)
        binding.circleMap.onCreate(savedInstanceState)
        binding.circleMap.getMapAsync(this)
        // The adapter starts on the current, empty list and is refilled through setList when data
        // arrives.
        adapter = MembersRecyclerAdapter(activity, members, this, activity)
        val recyclerView = binding.root.findViewById<RecyclerView>(R.id.membersRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        setUpButtons()
        // The toolbar shows the circle's name, its last update and the instant-update button.
        val circle = Utils.currentSelectedCircle()
        // The cached name is keyed by uid, so a name cached by another account on this device is
        // not shown.
        val circleName = Utils.getPrefs().getString("selectedCircleCachedName" + Utils.getUid(), null)
        if (circle != null && circleName != null) {
            (activity as? MainActivity)?.changeMainActivityToolbar(circleName, circle)
        }
        return binding.root
    }

    private fun setUpButtons() {
        binding.settings.setOnClickListener { startActivity(Intent(activity, Settings::class.java)) }
        binding.sos.setOnClickListener { startActivity(Intent(activity, EmergencyAlertCountdown::class.java)) }
        binding.icHistory.setOnClickListener { showHistory(Utils.getUid(), Utils.getCurrentUsersName()) }
        binding.mapType.setOnClickListener { context?.let { UserValidation.showMapTypeSelectorDialog(it, mMap) } }
        binding.zoomOut.setOnClickListener { zoomToMembers() }
        binding.refreshMap.setOnClickListener {
            // Detaching first means the old listener can't refill markers while they are being
            // cleared. Listening then starts over with a fresh camera fit.
            stopListening()
            markers.values.forEach { it.remove() }
            markers.clear()
            movedCameraOnce = false
            listenToMembers()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The callback can arrive after the fragment lost its context or view; returning then
        // keeps mMap null.
        val context = context ?: return
        if (view == null) return
        mMap = googleMap
        UserValidation.setupMap(googleMap, context)
        UserValidation.addLabelsAndPlaces(googleMap, context)
        // Returning true consumes the tap, so the map's default centring and info window don't
        // run. Taps on markers without a known member fall through to the default.
        googleMap.setOnMarkerClickListener { marker ->
            val member = members.firstOrNull { it.uid != null && it.uid == marker.tag }
            member?.let {
                setExtraInfo(marker.position)
                showDialog(marker, marker.position, it.uid, it.userName, it.sharingLocation)
            }
            member != null
        }
        // Listening starts only here, so no list arrives before there is a map to put markers on.
        listenToMembers()
    }

    private fun listenToMembers() {
        // Without a selected circle nothing is attached and the progress bar stays as it is.
        val circle = Utils.currentSelectedCircle() ?: return
        binding.progressBar.visibility = View.VISIBLE
        val ref = References.getUrl(References.listPopulateMemberList(circle))
        membersRef = ref
        // The returned listener is kept so stopListening can remove it. The callback may run many
        // times, once per delivered list.
        membersListener = Presenter.taskForCONTINUOUSGetListRequest(ref, ModelLocation::class.java) { list, _ ->
            if (view != null) {
                binding.progressBar.visibility = View.GONE
                members = list
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
                showMarkers(list)
                // Takes the newest stored timestamp: members updated at 1000 and 1500 give 1500.
                // Members without one are skipped, and with none at all the subtitle stays
                // unchanged.
                val lastUpdate = list.mapNotNull { it.updateTimeStamp?.get(Constants.firebase_update_timestamp) }.maxOrNull()
                lastUpdate?.let { (activity as? MainActivity)?.setSubtitleText(it) }
            }
        }
    }

    private fun stopListening() {
        // Detaches only when both are set. The reference stays until the next listenToMembers
        // replaces it.
        membersListener?.let { membersRef?.removeEventListener(it) }
        membersListener = null
    }

    /** One marker per member, tagged with the uid; a member who paused sharing gets none. */
    private fun showMarkers(list: List<ModelLocation>) {
        val map = mMap ?: return
        val activity = activity ?: return
        // A null sharingLocation counts as sharing; only an explicit false hides the member.
        val shown = list.filter { it.uid != null && it.sharingLocation != false }
        // Markers whose uid is no longer shown (member gone or sharing paused) are taken off the
        // map and out of the markers map.
        markers.keys.filter { uid -> shown.none { it.uid == uid } }.forEach { markers.remove(it)?.remove() }
        for (member in shown) {
            val latLng = LatLng(member.latitude, member.longitude)
            // The uid is non-null here because of the filter above; a new marker is tagged with it
            // for the click handler.
            val marker = markers.getOrPut(member.uid!!) {
                map.addMarker(MarkerOptions().position(latLng).title(member.userName)).also { it.tag = member.uid }
            }
            marker.position = latLng
            // The icon is set from whichever source supplies a bitmap, the returned value or the
            // callback.
            Utils.getTrackIcon(member, activity, false) { marker.setIcon(BitmapDescriptorFactory.fromBitmap(it)) }
                ?.let { marker.setIcon(BitmapDescriptorFactory.fromBitmap(it)) }
        }
        // Fits once per start: with members at two places, the first list zooms to both, and later
        // lists only move the markers.
        if (!movedCameraOnce && markers.isNotEmpty()) {
            movedCameraOnce = true
            zoomToMembers()
        }
    }

    private fun zoomToMembers() {
        val map = mMap ?: return
        // A single marker gives no useful bounds, so the camera centres on it at zoom 16 instead.
        if (markers.size == 1) return moveToCurrentLocation(markers.values.first().position, true)
        if (markers.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        markers.values.forEach { bounds.include(it.position) }
        // A new map may get its members before its first layout: fit the bounds to the screen then.
        val size = resources.displayMetrics
        val width = binding.circleMap.width.takeIf { it > 0 } ?: size.widthPixels
        val height = binding.circleMap.height.takeIf { it > 0 } ?: size.heightPixels
        // 150 is the padding in pixels kept around the bounds inside the width and height given.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), width, height, 150))
    }

    fun moveToCurrentLocation(latLng: LatLng, animate: Boolean) {
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 16f)
        if (animate) mMap?.animateCamera(update) else mMap?.moveCamera(update)
        // Collapsing the panel keeps the centred point from being hidden behind it. The
        // isInitialized check lets this run even before onCreateView.
        if (::binding.isInitialized) binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    /** Shows how far the member is from this device. */
    fun setExtraInfo(latLng: LatLng) {
        val context = context ?: return
        binding.extraInfo.visibility = View.VISIBLE
        UserValidation.setUpDistanceinfo(latLng, binding.dist, false, context)
    }

    /** A member's actions: history, and for others live tracking and a message. */
    fun showDialog(marker: Marker?, latLng: LatLng, uid: String?, name: String?, sharing: Boolean?) {
        val context = context ?: return
        marker?.showInfoWindow()
        val builder = MaterialAlertDialogBuilder(context).setTitle(name)
        // Only an explicit false shows the paused message; null is treated as sharing.
        if (sharing == false) {
            builder.setMessage(R.string.location_sharing_paused).setPositiveButton(R.string.okay, null).show()
            return
        }
        // LinkedHashMap keeps insertion order, so the index the dialog reports picks the matching
        // action.
        val actions = LinkedHashMap<String, () -> Unit>()
        actions[getString(R.string.location_history)] = { showHistory(uid, name) }
        // For the user's own marker the list holds only history.
        if (uid != Utils.getUid()) {
            actions[getString(R.string.realtime_tracking)] = { UserValidation.startRealtimeTracking(context, uid) }
            actions[getString(R.string.message)] = {
                startActivity(Intent(context, ChatFullScreen::class.java)
                    .putExtra(Constants.sendToUid, uid)
                    .putExtra(Constants.isAGroup, false)
                    .putExtra(Constants.sendToName, name))
            }
        }
        builder.setItems(actions.keys.toTypedArray()) { _, which -> actions.values.elementAt(which)() }.show()
    }

    /** Today's history of a member, as the feed's history item opens it. */
    private fun showHistory(uid: String?, name: String?) {
        // Formatted in the device's time zone, so "today" is the local day.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        startActivity(Intent(activity, LocationHistoryOnMap::class.java)
            .putExtra(Constants.currentDate, today)
            .putExtra(Constants.touchedUserName, name)
            .putExtra(Constants.touchedUserId, uid))
    }

    /** Back closes the drawer, the FAB menu or the member panel; otherwise the app goes to the background. */
    override fun onBackPressed() {
        // When not attached to MainActivity, back does nothing here.
        val main = activity as? MainActivity ?: return
        // The cases are checked in order, and each press closes only the first open layer.
        when {
            main.binding.drawerLayout.isDrawerOpen(GravityCompat.START) ->
                main.binding.drawerLayout.closeDrawer(GravityCompat.START)
            main.binding.menu.isOpened -> main.binding.menu.close(true)
            ::binding.isInitialized && binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED ->
                binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            else -> main.moveTaskToBack(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // MapView needs the fragment's lifecycle calls forwarded to it by hand.
        binding.circleMap.onResume()
    }

    override fun onPause() {
        binding.circleMap.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The listener is removed before the map is destroyed, so no list reaches a dead map.
        // Markers are cleared because the map that drew them is gone.
        stopListening()
        binding.circleMap.onDestroy()
        mMap = null
        markers.clear()
        super.onDestroyView()
    }
}
