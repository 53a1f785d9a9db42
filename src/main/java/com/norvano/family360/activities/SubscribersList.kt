/*
 * Lists the latest subscription records for inspection and deletion, with a search that shows one
 * record by uid. setupRecyclerView binds a Firebase list adapter whose rows parse each record's
 * stored purchase JSON into an order id, a purchase time and an acknowledge button. showSingleItem
 * renders the same fields into the activity's single-item views. Searching swaps the list for the
 * single item and replaces any earlier search listener. The adapter listens only between onStart
 * and onStop, and onStop also detaches the search listener.
 */
package com.norvano.family360.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.firebase.ui.database.FirebaseListAdapter
import com.firebase.ui.database.FirebaseListOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.dataModels.ModelSubscription
import com.norvano.family360.databinding.SubscribersBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.json.JSONObject

class SubscribersList : AppCompatActivity() {

    /**
     * Null until setupRecyclerView runs, and still null when onCreate returns early, so the
     * lifecycle calls on it are skipped.
     */
    private var adaptor: FirebaseListAdapter<ModelSubscription>? = null
    lateinit var binding: SubscribersBinding
    lateinit var listView: ListView
    /**
     * searchRef and searchListener are kept as a pair so the current search listener can be
     * removed from the same node it was added to.
     */
    private var searchRef: DatabaseReference? = null
    private var searchListener: ValueEventListener? = null
    private fun setupRecyclerView() {
        val databaseReference = FirebaseDatabase.getInstance().reference
        // Orders by the nested purchaseTime/updateTimeStamp child and keeps only the last 50
        // records in that order.
        val sortByTime = databaseReference.child(Constants.subscriptions).orderByChild("purchaseTime" + "/" + "updateTimeStamp").limitToLast(50)
        val optionsSortByTime = FirebaseListOptions.Builder<ModelSubscription>().setLayout(R.layout.sample_sub)
                .setQuery(sortByTime, ModelSubscription::class.java).build()
        adaptor = object : FirebaseListAdapter<ModelSubscription>(optionsSortByTime) {
            override fun populateView(v: View, model: ModelSubscription, position: Int) {
                val name: TextView = v.findViewById(R.id.name)
                val time: TextView = v.findViewById(R.id.purchaseTime)
                val orderId: TextView = v.findViewById(R.id.orderid)
                name.text = model.userName
                val ack = v.findViewById<Button>(R.id.ack)
                val userId = v.findViewById<TextView>(R.id.userId)
                // Backslashes are stripped so escaped quotes in the stored string become plain
                // JSON. The order id and time are cleared first, so those empty values remain when
                // parsing is skipped or fails.
                val jsonData = model.originalJson?.replace("\\", "")
                orderId.text = ""
                time.text = ""
                // Strings of 10 characters or fewer count as having no purchase data, so only the
                // button is hidden.
                if ((jsonData?.length ?: 0) > 10) {
                    try {
                        val jsonObj = jsonData?.let { JSONObject(it) }
                        val purchaseTime = jsonObj?.getLong("purchaseTime") ?: -1
                        // The result is discarded, but getString throws when purchaseToken is
                        // missing. All three keys must be present, or the exception is swallowed
                        // below and the order id and time stay cleared.
                        jsonObj?.getString("purchaseToken") ?: ""
                        val oid = jsonObj?.getString("orderId") ?: ""
                        orderId.text = oid
                        time.text = Utils.setTime(purchaseTime)
                        jsonObj?.let {
                            // The button shows only when the acknowledged key exists and is false;
                            // a missing key is treated like an acknowledged purchase.
                            if (it.has("acknowledged")) {
                                val acknowledged = it.getBoolean("acknowledged")
                                if (!acknowledged) {
                                    ack.visibility = View.VISIBLE
                                } else {
                                    ack.visibility = View.GONE
                                }
                            } else {
                                ack.visibility = View.GONE
                            }
                        }

                    } catch (e: Exception) {
                    }
                } else {
                    ack.visibility = View.GONE
                }
                userId.text = model.userId


                val deleteButton = v.findViewById<Button>(R.id.delete)
                deleteButton.setOnClickListener {
                    //Do delete

                    val keyRef = getRef(position)
                    MaterialAlertDialogBuilder(this@SubscribersList).setMessage("Do you really want to delete the subscription?")
                        .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                            keyRef.setValue(null).addOnSuccessListener { Log.e("MANAGE", "Deleted $sortByTime") }
                        }.setNegativeButton(android.R.string.no, null).show()
                }
            }
        }
        listView.adapter = adaptor

    }

    /**
     * Repeats the row rendering of populateView, but finds its views through the activity instead
     * of a row view. It deletes through the reference the search was made on.
     */
    private fun showSingleItem(
        model: ModelSubscription,
        subscriptionRef: DatabaseReference
    ) {

        val name: TextView = findViewById(R.id.name)
        val time: TextView = findViewById(R.id.purchaseTime)
        val orderId: TextView = findViewById(R.id.orderid)
        name.text = model.userName
        val ack = findViewById<Button>(R.id.ack)
        val userId = findViewById<TextView>(R.id.userId)
        val jsonData = model.originalJson?.replace("\\", "")
        orderId.text = ""
        time.text = ""
        if ((jsonData?.length ?: 0) > 10) {
            try {
                val jsonObj = jsonData?.let { JSONObject(it) }
                val purchaseTime = jsonObj?.getLong("purchaseTime") ?: -1
                jsonObj?.getString("purchaseToken") ?: ""
                val oid = jsonObj?.getString("orderId") ?: ""
                orderId.text = oid
                time.text = Utils.setTime(purchaseTime)
                jsonObj?.let {
                    if (it.has("acknowledged")) {
                        val acknowledged = it.getBoolean("acknowledged")
                        if (!acknowledged) {
                            ack.visibility = View.VISIBLE
                        } else {
                            ack.visibility = View.GONE
                        }
                    } else {
                        ack.visibility = View.GONE
                    }
                }

            } catch (e: Exception) {
            }
        } else {
            ack.visibility = View.GONE
        }
        userId.text = model.userId


        val deleteButton = findViewById<Button>(R.id.delete)
        deleteButton.setOnClickListener {
            //Do delete


            MaterialAlertDialogBuilder(this@SubscribersList).setMessage("Do you really want to delete the subscription?")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                    subscriptionRef.setValue(null)
                        .addOnSuccessListener { Log.e("MANAGE", "Deleted $subscriptionRef") }
                }.setNegativeButton(android.R.string.no, null).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_subscribers_list)
        listView = findViewById(R.id.listView)
        // With no signed-in user the method returns before the adapter is built, leaving the
        // screen without list or search handling.
        val userId = FirebaseAuth.getInstance().uid ?: return
        Utils.checkAndDeleteExtraHistory(userId)
        binding.singleItem.visibility = View.GONE
        setupRecyclerView()
        binding.searchUid.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val uid = binding.searchUid.text.toString()
                val subscriptionRef = FirebaseDatabase.getInstance().reference.child(Constants.subscriptions).child(uid)
                // Detaching the previous listener first means only the latest searched uid updates
                // the single-item view.
                searchListener?.let { searchRef?.removeEventListener(it) }
                searchRef = subscriptionRef
                searchListener = Presenter.taskForContinuousData(subscriptionRef, ModelSubscription::class.java) { subscription, _ ->
                    subscription?.let {
                        binding.singleItem.visibility = View.VISIBLE
                        showSingleItem(it, subscriptionRef)

                        binding.listView.visibility = View.GONE
                    }
                }
                // Returning true consumes the search action; other actions return false so default
                // handling continues.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // Rows stream in only while the activity is visible.
        adaptor?.startListening()
    }

    override fun onStop() {
        super.onStop()
        adaptor?.stopListening()
        // The search listener is removed here as well, so searched results stop updating once the
        // activity is stopped.
        searchListener?.let { searchRef?.removeEventListener(it) }
    }
}
