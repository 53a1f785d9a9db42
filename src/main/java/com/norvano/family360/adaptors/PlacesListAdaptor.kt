/*
 * Shows a circle's saved places as RecyclerView rows. Each row lets the user hide the place on the
 * map, turn its arrival and departure alerts on or off, delete it, or open it for editing. The
 * adapter only sizes the list and binds rows, and each Holder wires its controls in bindMember.
 * The hide switch edits a locally saved list of hidden place ids. The alerts switch first reads
 * the user's alert node from the server; when switched on, it keeps a live listener on the
 * circle's member list, held in a shared map keyed by place id so a later toggle can detach it.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class PlacesListAdaptor(private val context: Context, private val currentCircle: String) : RecyclerView.Adapter<PlacesListAdaptor.Holder>() {

    /**
     * Row count and positions come straight from this list, so callers must notify the adapter
     * after changing it.
     */
    var placesList = ArrayList<ModelGeofence>()

    companion object {
        // One members listener per place, kept beyond the row and the screen that started it, so
        // turning the place's alerts off or on again always finds and drops it.
        private val membersListeners = HashMap<String, ValueEventListener>()
    }


    override fun getItemCount(): Int {
        return placesList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        placesList[position]?.also {
            holder.bindMember(it)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.sample_geofence, null))
    }

    /**
     * Ids are just positions, so an id follows the slot, not the place, when items are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position has its own view type, so RecyclerView only hands a recycled holder back to
     * the same position and its listeners stay with that place.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class Holder(private var v: View) : RecyclerView.ViewHolder(v) {

        private val name = v.findViewById<TextView>(R.id.name)
        private val del = v.findViewById<ImageView>(R.id.del)
        private val arrivalSwitch = v.findViewById<SwitchCompat>(R.id.alertsSwitch)
        private val showOnMapSwitch: SwitchCompat = v.findViewById(R.id.showPlaceSwitch)


        /**
         * Refreshes the cache for the circle Utils reports as selected, not for the adapter's
         * currentCircle.
         */
        private fun refreshPlacesCache() {
            Refresher.refreshPlacesCache(Utils.currentSelectedCircle())
        }

        /**
         * The switch shows checked when the place id is absent from the saved hidden list. Turning
         * it off adds the id once and saves, while turning it on removes the id and saves.
         */
        private  fun setUpShowOnMapSwitch(showOnMapSwitch: SwitchCompat?, model: ModelGeofence) {
            var hidden = Utils.loadHiddenPlaces()
            val geofenceId = model.geofenceId
            showOnMapSwitch?.isChecked = !hidden.contains(geofenceId)
            showOnMapSwitch?.setOnCheckedChangeListener { _, isChecked ->

                hidden = Utils.loadHiddenPlaces()

                // The list is reloaded on each toggle, so changes other rows saved since this row
                // was bound are not lost when it is saved again.
                if (isChecked.not()) {

                    if (hidden.contains(geofenceId).not())
                        hidden.add(geofenceId)

                    Utils.saveHiddenList(hidden)
                } else {

                    if (hidden.contains(geofenceId)) {
                        hidden.remove(geofenceId)
                    }

                    Utils.saveHiddenList(hidden)
                }

            }
        }

        private  fun setupSwitches(model: ModelGeofence, arrivalSwitch: SwitchCompat?) {

            val firebaseAuth = FirebaseAuth.getInstance()
            if (firebaseAuth.uid != null) {
                val geofenceId = model.geofenceId
                // Reads the user's alert node for this place, with "na" as the path segment when
                // the id is null. The callback runs only when the response arrives, so the switch
                // is set asynchronously.
                Presenter.taskForGETRequest(References.getUrl(References.getGeofenceAlerts(geofenceId
                        ?: "na", Utils.getUid(), null)), Any::class.java) { any: Any?, _: String? ->
                    // The previous bind's listener is dropped and this one attached only after the
                    // response, so setting the switch from the server does not trigger a write.
                    arrivalSwitch?.setOnCheckedChangeListener(null)
                    // The switch is on when any alert data exists for this user and place, and off
                    // when the node is missing.
                    arrivalSwitch?.isChecked = any != null

                    arrivalSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {

                            UserValidation.refreshAlerts(model.geofenceId)

                            val alertUpdates = HashMap<String, Any?>()

                            val currentSelectedCircle = Utils.currentSelectedCircle()
                            // Detaching any earlier listener for this place first keeps repeated
                            // toggles from stacking several member listeners that would each write
                            // alerts.
                            membersListeners.remove(model.geofenceId)?.let { References.getUrl("${References.circleInfo(currentCircle)}/groupMembersUID").removeEventListener(it) }

                            // every other member of the circle gets an alert entry
                            if (currentSelectedCircle != null)
                                // The listener fires on every change to the member list, so a
                                // member who joins later also gets an entry.
                                membersListeners[model.geofenceId] = Presenter.taskForCONTINUOUSGetListRequest(References.getUrl("${References.circleInfo(currentSelectedCircle)}/groupMembersUID"), String::class.java, { listOfMembersInCircle: ArrayList<String>, _: String? ->

                                    val hashMap = HashMap<String, String>()
                                    listOfMembersInCircle.forEach {
                                        // Example: members [me, A, B] give {A: "0", B: "0"}.
                                        if ((it != null) && (it != Utils.getUid())) {
                                            hashMap[it] = "0"
                                        }
                                    }

                                    // The same member map goes under both the Arrival and the
                                    // Departure key in one multi-path update from the root.
                                    alertUpdates[References.getGeofenceAlerts(model.geofenceId, Utils.getUid(), "Arrival")] = hashMap
                                    alertUpdates[References.getGeofenceAlerts(model.geofenceId, Utils.getUid(), "Departure")] = hashMap


                                    Presenter.taskForUPDATERequest(References.baseRef(), alertUpdates) { _, _ ->

                                    }
                                })


                        } else {

                            UserValidation.refreshAlerts(model.geofenceId)
                            // Stopping the member listener before deleting keeps it from
                            // recreating the entries right after they are removed.
                            membersListeners.remove(model.geofenceId)?.let { References.getUrl("${References.circleInfo(currentCircle)}/groupMembersUID").removeEventListener(it) }

                            // Writing null removes the user's whole alert node for this place,
                            // covering Arrival and Departure together.
                            Presenter.taskForSETRequest(References.getUrl(References.getGeofenceAlerts(model.geofenceId, Utils.getUid(), null)), null) { _, _ ->

                            }

                        }

                    }

                }
            }

        }


        private fun showConfirmDelete(geofenceId: String?) {

            UserValidation.showAlert(context,
                    context.getString(R.string.delete_place),
                    context.getString(R.string.this_will_delete_the_place_for_your_entire_circle),
                    context.getString(R.string.yes), true) { yes ->

                if (yes) {

                    // Both paths are cleared in one multi-path update, so the alerts and the place
                    // are removed together. A null id throws at the !! below before anything is
                    // written.
                    val updateChild = HashMap<String, Any?>()
                    //Deleting Alerts
                    updateChild["GeofenceAlerts/${geofenceId}"] = null

                    //Deleting the geofence
                    updateChild[References.getGeofence(currentCircle, geofenceId!!)] = null

                    // The places cache is refreshed only after the update callback runs.
                    Presenter.taskForUPDATERequest(References.baseRef(), updateChild) { _, _ ->

                        refreshPlacesCache()

                    }
                }

            }
        }


        fun bindMember(model: ModelGeofence) {
            setUpShowOnMapSwitch(showOnMapSwitch, model)

            // The delete icon shows for the place's creator or when no creator is recorded.
            // INVISIBLE keeps the icon's space, so rows stay aligned.
            if (model.creatorsId?.equals(Utils.getUid()) == true || model.creatorsId == null)
                del.visibility = View.VISIBLE
            else
                del.visibility = View.INVISIBLE

            del.setOnClickListener {
                showConfirmDelete(model.geofenceId)
            }

            // This runs on every bind, so each rebind sends a fresh alerts request and replaces
            // the switch listener once it answers.
            setupSwitches(model, arrivalSwitch)
            name.text = model.placeName

            v.findViewById<LinearLayout>(R.id.placeContainer).setOnClickListener { _ ->

                context.startActivity(Intent(context, EditMyPlace::class.java).apply {
                    putExtra("geofence", model)
                }
                )

            }
        }
    }

}
