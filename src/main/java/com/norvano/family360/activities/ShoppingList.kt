package com.norvano.family360.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.firebase.ui.database.FirebaseListAdapter
import com.firebase.ui.database.FirebaseListOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.other.Constants
import com.norvano.family360.other.SendNotificationToUidCallback
import com.norvano.family360.other.Utils

/**
 * A list shared in the selected circle, kept at users_lists/<circle>/<owner>/<key>. The key is the
 * one of its feed entry in each member's feed (circleSpaces/<member>/<key>), which the feed item's
 * menu opens it with (extras listOwnerUid, listPushKey, listOwnerName). Without extras a new list of the user's own
 * is started. Any member adds items or taps one off; the owner's share posts the feed entry.
 */
class ShoppingList : AppCompatActivity() {

    private var adapter: FirebaseListAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_list)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val user = FirebaseAuth.getInstance().currentUser
        val circle = Utils.currentSelectedCircle()
        if (user == null || circle == null) {
            Toast.makeText(this, R.string.join_a_circle_first, Toast.LENGTH_SHORT).show()
            return finish()
        }
        val database = FirebaseDatabase.getInstance().reference
        val ownerUid = intent.getStringExtra(Constants.listOwnerUid) ?: user.uid
        val key = intent.getStringExtra(Constants.listPushKey) ?: database.push().key!!
        findViewById<TextView>(R.id.listTitle).text =
            getString(R.string.list_of, intent.getStringExtra(Constants.listOwnerName) ?: user.displayName)
        val listRef = database.child(Constants.users_lists).child(circle).child(ownerUid).child(key)

        val options = FirebaseListOptions.Builder<String>()
            .setQuery(listRef, String::class.java)
            .setLayout(android.R.layout.simple_list_item_1)
            .build()
        adapter = object : FirebaseListAdapter<String>(options) {
            override fun populateView(v: View, model: String, position: Int) {
                (v as TextView).text = model
            }
        }
        val listView = findViewById<ListView>(R.id.items)
        listView.emptyView = findViewById(R.id.emptyView)
        listView.adapter = adapter
        // A tap marks the item as done and takes it off the list.
        listView.setOnItemClickListener { _, _, position, _ -> adapter?.getRef(position)?.removeValue() }

        val newItem = findViewById<EditText>(R.id.newItem)
        findViewById<Button>(R.id.addItem).setOnClickListener {
            val item = newItem.text.toString().trim()
            if (item.isNotEmpty()) {
                listRef.push().setValue(item)
                newItem.setText("")
            }
        }

        val share = findViewById<Button>(R.id.shareList)
        // Only the owner posts the feed entry: the feed item's uid names the list's owner.
        share.visibility = if (ownerUid == user.uid) View.VISIBLE else View.GONE
        share.setOnClickListener { postToCircle(circle, key) }
    }

    /** The feed entry goes to each member's feed under the list's own key, which the feed item opens it by. */
    private fun postToCircle(circle: String, key: String) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val timestamp = HashMap<String, Any>()
        timestamp[Constants.firebase_update_timestamp] = ServerValue.TIMESTAMP
        val space = ModelSpace(user.displayName, user.photoUrl?.toString(),
            getString(R.string.added_updated), timestamp, user.uid, null, 0)
        Presenter.taskForGETListRequest(References.getUrl(References.circleInfo(circle) + "/groupMembersUID"), String::class.java) { members, _ ->
            members.forEach { SendNotificationToUidCallback(space, it, key).invoke(it, null) }
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        adapter?.startListening()
    }

    override fun onStop() {
        super.onStop()
        adapter?.stopListening()
    }
}
