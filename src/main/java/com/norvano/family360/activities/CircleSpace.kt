/*
 * Shows a signed-in user's space feed and personal notifications from Firebase Realtime Database
 * in two lists, plus a sliding panel that opens activity forms. On creation it clears the user's
 * unread-notification counters, then builds the feed adapter, which in turn builds the
 * notification adapter; onStart and onStop resume and pause both adapters, and onDestroy detaches
 * the separate empty-view listener. The empty view is shared by both lists: the feed's value
 * listener shows or hides it depending on whether the query has data, while any bound notification
 * hides it. The options menu can delete the user's whole space feed after confirmation.
 */
package com.norvano.family360.activities

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.norvano.family360.R
import com.norvano.family360.ViewHolders.SpaceHolder
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.databinding.SpaceBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

class CircleSpace : AppCompatActivity() {
    /**
     * Adapter for the feed query held in ref; it is null until setUpRecyclerView builds it, so the
     * lifecycle callbacks check for null.
     */
    private var recyclerAdapter: FirebaseRecyclerAdapter<*, *>? = null
    /**
     * Adapter for the myNotifications list, built by setupMyNotifAdapter; it stays null when no
     * user is signed in or the uid is unknown.
     */
    private var notifAdapter: FirebaseRecyclerAdapter<*, *>? = null
    /**
     * Feed query kept as a field so onDestroy can remove emptyViewListener from the same query it
     * was attached to.
     */
    var ref: Query? = null
    /**
     * Holds the listener returned by addValueEventListener; it keeps firing until removed, so it
     * is kept here for onDestroy.
     */
    var emptyViewListener: ValueEventListener? = null
    private var mAuth: FirebaseAuth? = null
    /**
     * Shared by both lists and toggled from several callbacks; onCreate must find it before
     * setUpRecyclerView runs, because the paths there dereference it with !!.
     */
    var emptyView: LinearLayout? = null
    /**
     * Collapsed before each form activity starts, so the panel is closed when the user comes back.
     */
    var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var addActivity: FloatingActionButton? = null
    /**
     * Assigned in onCreate through data binding; reading it earlier throws.
     */
    lateinit var binding: SpaceBinding

    /**
     * Deletes two counter nodes under Constants.notificationsCount: one keyed by circle and then
     * user, and one keyed by user alone. Writing null removes a node in Realtime Database. The
     * local flag is reset even when no circle is selected or nobody is signed in.
     */
    private fun clearNotifs() {
        val selectedCircle = Utils.currentSelectedCircle()
        if (selectedCircle != null && mAuth != null) {
            if (mAuth!!.uid != null) {
                FirebaseDatabase.getInstance().reference.child(Constants.notificationsCount)
                    .child(selectedCircle).child(mAuth!!.uid!!).setValue(null)
                FirebaseDatabase.getInstance().reference.child(Constants.notificationsCount)
                    .child(mAuth!!.uid!!).setValue(null)
            }
        }
        Utils.putValue("showUnreadNotification", false)
    }

    /**
     * Only the positive button deletes, and it removes the whole circleSpaces node for the current
     * uid. That deletes every feed post stored there, not just the 25 that are loaded. The
     * negative button passes a null listener, so it only dismisses the dialog.
     */
    private fun deleteNotifications() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.clear_notifications)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                FirebaseDatabase.getInstance().reference.child(Constants.firebase_circleSpaces)
                    .child(Utils.getUid()).setValue(null)
            }
            .setNegativeButton(android.R.string.no, null).show()
    }

    /**
     * Builds the feed list and then the notification list. With a signed-in user and a known uid,
     * it queries the feed and starts the adapter. With an unknown uid it shows the empty view, and
     * the notification setup still runs. With no signed-in user it skips both setups and hides the
     * feed list.
     */
    private fun setUpRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.spaceRecyclerView)
        if (mAuth!!.uid != null) {
            if (Utils.getUid() !== "Unknown") {
                ref = FirebaseDatabase.getInstance().reference
                    .child(Constants.firebase_circleSpaces).child(Utils.getUid()).limitToLast(25)
                val options: FirebaseRecyclerOptions<ModelSpace> =
                    FirebaseRecyclerOptions.Builder<ModelSpace>()
                        .setQuery(ref!!, ModelSpace::class.java).build()
                recyclerAdapter = object : FirebaseRecyclerAdapter<ModelSpace, SpaceHolder?>(
                    options
                ) {
                    override fun onBindViewHolder(
                        holder: SpaceHolder,
                        position: Int,
                        model: ModelSpace
                    ) {
                        // Items without a uid get no bindMember call, so a recycled holder keeps
                        // whatever it showed before.
                        if (model.uid != null) {
                            holder.bindMember(
                                model,
                                this@CircleSpace,
                                getRef(position)
                            )
                        }
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpaceHolder {
                        val view: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.sample_space_post, parent, false)
                        return SpaceHolder(view)
                    }
                }
                // getValue returns null when the query has no data, so the empty view shows on an
                // empty feed and hides as soon as any post exists.
                emptyViewListener = if (ref != null) {
                    ref!!.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val space: ModelSpace? =
                                dataSnapshot.getValue(ModelSpace::class.java)
                            if (space == null) {
                                emptyView!!.visibility = View.VISIBLE
                            } else {
                                emptyView!!.visibility = View.GONE
                            }
                        }

                        // Cancellation is ignored, so the empty view keeps its last state.
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                } else {
                    null
                }
                // With reverseLayout, the last adapter item, which is the child with the highest
                // key, is drawn at the top.
                val linearLayoutManager = LinearLayoutManager(this)
                linearLayoutManager.reverseLayout = true
                linearLayoutManager.stackFromEnd = true
                recyclerView.layoutManager = linearLayoutManager
                recyclerView.adapter = recyclerAdapter
                if (recyclerAdapter != null) {
                    // Starts the Firebase listener right away; onStart, which runs after onCreate,
                    // calls startListening again.
                    recyclerAdapter!!.startListening()
                }
            } else {
                emptyView!!.visibility = View.VISIBLE
            }
            // This is the only call site, so the notification list is set up only through
            // setUpRecyclerView and only when a user is signed in.
            setupMyNotifAdapter()
        } else {
            recyclerView.visibility = View.GONE
            emptyView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Each of the three panel shortcuts collapses the sliding panel, opens its form activity and
     * plays a slide-up transition.
     */
    private fun setUpViews() {
        val drivingBtn: ImageView = findViewById(R.id.action_driving)
        val publicTransportBtn: ImageView = findViewById(R.id.action_in_public_transport)
        val shoppingListBtn: ImageView = findViewById(R.id.action_have_a_task)
        drivingBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@CircleSpace, DrivingForm::class.java)
                slidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                startActivity(intent)
                // overridePendingTransition has to follow startActivity to apply to this launch.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        })
        publicTransportBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@CircleSpace, PublicTransportForm::class.java)
                slidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        })
        shoppingListBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@CircleSpace, ShoppingList::class.java)
                slidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        })
    }
    /**
     * Follows the same steps as the feed setup, but for myNotifications of the current uid and
     * without a value listener. The empty view is only ever hidden from onBindViewHolder, so an
     * empty notification list leaves it as the feed listener set it.
     */
    private fun setupMyNotifAdapter() {
        val recyclerView: RecyclerView = binding.myNotifRecycler
        if (mAuth!!.uid != null) {
            // The query covers this user's myNotifications, with no item limit.
            if (Utils.getUid() !== "Unknown") {
                val notifRef: Query = FirebaseDatabase.getInstance().reference
                    .child("myNotifications").child(Utils.getUid())
                val options: FirebaseRecyclerOptions<ModelSpace> =
                    FirebaseRecyclerOptions.Builder<ModelSpace>()
                        .setQuery(notifRef, ModelSpace::class.java).build()
                notifAdapter = object : FirebaseRecyclerAdapter<ModelSpace, SpaceHolder?>(
                    options
                ) {
                    override fun onBindViewHolder(
                        holder: SpaceHolder,
                        position: Int,
                        model: ModelSpace
                    ) {
                        if (model.uid != null) {
                            holder.bindMember(
                                model,
                                this@CircleSpace,
                                getRef(position)
                            )
                        }
                        // Any bound notification, the first one included, hides the empty view.
                        if (emptyView != null) emptyView!!.visibility = View.GONE
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpaceHolder {
                        val view: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.sample_space_post, parent, false)
                        return SpaceHolder(view)
                    }
                }
                val linearLayoutManager = LinearLayoutManager(this)
                linearLayoutManager.reverseLayout = true
                linearLayoutManager.stackFromEnd = true
                recyclerView.layoutManager = linearLayoutManager
                recyclerView.adapter = notifAdapter
                if (notifAdapter != null) {
                    notifAdapter!!.startListening()
                }
            } else {
                emptyView!!.visibility = View.VISIBLE
            }
        } else {
            recyclerView.visibility = View.GONE
            emptyView!!.visibility = View.VISIBLE
        }
    }
    /**
     * Offers to join another circle or to invite members to the selected circle.
     */
    private fun showDoubleAddDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_add_dialog)
        val prefs: SharedPreferences = Utils.getPrefs()
        val editor: SharedPreferences.Editor = prefs.edit()
        val joinCircle: TextView = dialog.findViewById(R.id.join_circle)
        joinCircle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                val intent = Intent(this@CircleSpace, JoinCircle::class.java)
                // Sets the refreshMainScreen preference before opening JoinCircle; apply writes it
                // asynchronously.
                editor.putBoolean(Constants.refreshMainScreen, true).apply()
                startActivity(intent)
            }
        })
        val inviteMembers: TextView = dialog.findViewById(R.id.invite_members)
        inviteMembers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is not dismissed here, so it is still shown on return. The selected
                // circle id goes under "circlePushId" and may be null when no circle is selected.
                startActivity(
                    Intent(this@CircleSpace, showCircleInfo::class.java)
                        .putExtra("circlePushId", Utils.currentSelectedCircle())
                )
            }
        })
        dialog.show()
    }

    /**
     * The order of steps matters. Binding is set before any view is read. mAuth is assigned before
     * clearNotifs and setUpRecyclerView, which need it. emptyView is found before
     * setUpRecyclerView dereferences it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_circle_space)
        setUpViews()
        findViewById<View>(R.id.back).setOnClickListener{finish()}
        mAuth = FirebaseAuth.getInstance()
        clearNotifs()
        slidingUpPanelLayout = findViewById(R.id.sliding_layout)
        emptyView = findViewById(R.id.emptyView)
        // Hidden at first; the feed listener or a bound notification decides its state afterwards.
        if (emptyView != null) emptyView!!.visibility = View.GONE
        // Replaces the click listener set on the same back view a few lines above; both only call
        // finish.
        findViewById<ImageView>(R.id.back).setOnClickListener{finish()}
        setUpRecyclerView()
        findViewById<View>(R.id.add_members).setOnClickListener(View.OnClickListener { showDoubleAddDialog() })
        val mainToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mainToolbar)
        // The title is cleared on the toolbar and disabled on the action bar, so no title text
        // shows.
        mainToolbar.title = ""
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.space_menu, menu)
        return true
    }

    /**
     * Detaches the feed's value listener; the adapters were already stopped in onStop, which runs
     * before this.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (ref != null && emptyViewListener != null) {
            ref!!.removeEventListener(emptyViewListener!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle item selection
        // Only clearAll triggers an action, yet every item is reported as handled because the
        // method returns true.
        if (item.itemId == R.id.clearAll) {
            deleteNotifications()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The null checks matter because the adapters exist only after onCreate's setup; on the
        // first start they were already started there.
        if (recyclerAdapter != null) recyclerAdapter!!.startListening()
        if (notifAdapter != null) notifAdapter!!.startListening()
    }

    override fun onStop() {
        super.onStop()
        // Stopping here ends the adapters' database listeners while the activity is hidden, and
        // onStart restarts them.
        if (recyclerAdapter != null) recyclerAdapter!!.stopListening()
        if (notifAdapter != null) notifAdapter!!.stopListening()
    }
}
