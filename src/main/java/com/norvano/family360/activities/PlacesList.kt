/*
 * Shows the geofence places saved for the currently selected circle in a list, with buttons to go
 * back, add a place and open the premium purchase screen. onCreate builds the adapter and, when a
 * circle is selected, creates a continuous database listener whose callback replaces the adapter's
 * list and toggles the empty view. The listener is attached in onResume and detached in onPause,
 * so updates arrive only while the activity is in the foreground.
 */
package com.norvano.family360.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.adaptors.PlacesListAdaptor
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.databinding.PlaceListBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

class PlacesList : AppCompatActivity() {

    lateinit var adapter: PlacesListAdaptor
    lateinit var binding:PlaceListBinding
    lateinit var reference: DatabaseReference
    var listener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_places)


        // With no circle selected the adapter gets "none", and setupAdapter then never attaches it
        // to the recycler view.
        adapter = PlacesListAdaptor(this, Utils.currentSelectedCircle() ?: "none")
        binding.back.setOnClickListener{
            finish()
        }
        binding.addPlace.setOnClickListener {
            startActivity(Intent(this, EditMyPlace::class.java))
        }
        // The second add button delegates to the first, so both share one click handler.
        binding.addPlace1.setOnClickListener { binding.addPlace.performClick() }

        setupAdapter()

    }


    private fun checkSubscription() {
        val sharedPreferences =
                getSharedPreferences(
                        Constants.privatePrefs,
                        Context.MODE_PRIVATE
                )

        // The subscription flag is stored per user, keyed by the prefix plus the signed-in uid; a
        // missing key counts as not subscribed.
        if (sharedPreferences.getBoolean(
                        Constants.subscribed + FirebaseAuth.getInstance().uid,
                        false
                )
        ) {
            findViewById<TextView>(R.id.upgrade).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.upgrade).setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    startActivity(Intent(this@PlacesList, PremiumPurchases::class.java))
                }

            })

        }
    }


    override fun onResume() {
        super.onResume()
        checkSubscription()
        // reference is lateinit and is only assigned together with listener in setupAdapter, so
        // this null check also keeps an unset reference from being read.
        if (listener != null) reference.addValueEventListener(listener!!)
    }

    override fun onPause() {
        super.onPause()
        if (listener != null) reference.removeEventListener(listener!!)
    }

    private fun setupAdapter() {
        if (Utils.currentSelectedCircle() != null) {
            reference = References.getUrl(
                References.getGeofences(Utils.currentSelectedCircle()!!)
            )
            // Creating the listener here does not register it; onCreate runs before the first
            // onResume, which does the registering.
            listener =
                    Presenter.taskForCONTINUOUSGetListRequest<ModelGeofence>(
                        reference,
                        ModelGeofence::class.java
                    ) { list: ArrayList<ModelGeofence>, circleUsers: String? ->
                        if(!list.isEmpty()){
                            binding.emptyView.visibility = View.GONE
                        }else{
                            binding.emptyView.visibility = View.VISIBLE
                        }
                        // The whole list is replaced and fully redrawn on every database change.
                        adapter.placesList = list
                        adapter.notifyDataSetChanged()
                    }

            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.setHasFixedSize(true)

            binding.recyclerView.adapter = adapter
        }
    }
}
