/*
 * Shows one speed-limit row per member of the currently selected circle, so the signed-in user can
 * manage an overspeed alert for each member. initAdapter first reads the user's stored alerts into
 * existingUids. Only inside that callback does it read the circle's members, so the lookup map is
 * full before any member is matched. Members with a stored alert reuse it, and the others get a
 * new disabled entry with the default limit. Rows are appended to list, which the adapter shares,
 * and the adapter is notified after each append.
 */
package com.norvano.family360.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norvano.family360.R
import com.norvano.family360.adaptors.OverspeedAdapter
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelOverspeed
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

class SpeedLimitSetter : AppCompatActivity() {
    var adapter: OverspeedAdapter? = null
    var list = ArrayList<ModelOverspeed>()
    /**
     * Keyed by the member uid each stored alert is for; a later record with the same uid replaces
     * an earlier one.
     */
    var existingUids: HashMap<String, ModelOverspeed>? = HashMap()
    private fun initAdapter() {
        adapter = OverspeedAdapter(this@SpeedLimitSetter, list)
        // Without a selected circle there is nothing to show, so the activity closes before any
        // query is made.
        val current = Utils.currentSelectedCircle()
        if (current == null) {
            Toast.makeText(this, "Join a circle first!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val membersRef = FirebaseDatabase.getInstance().reference.child(Constants.populateMemberListNavigation).child(current)

        // Stored alerts live under the signed-in user's uid, and the non-null assertion throws if
        // nobody is signed in.
        val overspeedQuery = FirebaseDatabase.getInstance().reference.child(Constants.OverspeedAlertsKeep).child(FirebaseAuth.getInstance().uid!!)
        overspeedQuery.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    val modelOverspeed: ModelOverspeed? = snapshot.getValue(ModelOverspeed::class.java)
                    // Each stored record must carry a uid, otherwise the assertion throws inside
                    // this callback.
                    existingUids?.put(modelOverspeed?.uid!!, modelOverspeed)
                }
                membersRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        for (snapshot in dataSnapshot.children) {
                            // Gson serialises the raw snapshot value and parses it back, which
                            // maps the untyped data onto ModelLocation.
                            val modelLocation: ModelLocation? = Gson().fromJson(Gson().toJson(snapshot.value), ModelLocation::class.java)
                            val existingUidsContain = existingUids?.keys?.contains(modelLocation?.uid) ?: throw NullPointerException()
                            if (!existingUidsContain) {
                                // Members without a stored alert get the default limit (m/s)
                                val model = ModelOverspeed(modelLocation?.userName, modelLocation?.userImageUrl, 17.8816, false, modelLocation?.uid, FirebaseAuth.getInstance().uid)
                                list.add(model)
                                adapter?.notifyDataSetChanged()
                            } else {
                                // A member with a stored alert keeps its saved limit and on/off
                                // state instead of the default.
                                list.add(existingUids!![modelLocation!!.uid] ?: throw NullPointerException())
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
        // The adapter is attached here, before either listener callback delivers data, so rows
        // added later appear through notifyDataSetChanged.
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_limit_setter)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        initAdapter()
    }
}
