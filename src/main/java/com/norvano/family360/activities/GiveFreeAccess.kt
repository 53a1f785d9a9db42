/*
 * Search runs two chained reads, the user record and then the subscription, and replaces the
 * one-row list with the result, falling back to the uid as the name. Tapping the row writes or
 * deletes the subscription record. The row's status flips only once the write succeeds. users is
 * shared by the search callback, toggle and the adapter.
 */
package com.norvano.family360.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ServerValue
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelPremiumUser
import com.norvano.family360.dataModels.ModelSubscription
import com.norvano.family360.dataModels.ModelUser
import com.norvano.family360.databinding.GFABinding
import java.util.concurrent.TimeUnit

/**
 * Admin tool: look a user up by uid and tap the row to give free access (a subscription record of
 * pack "freeAccess" running FREE_ACCESS_DAYS, which the premium listener reads like a purchase)
 * or to take it back.
 */
class GiveFreeAccess : AppCompatActivity() {

    companion object {
        /**
         * Turned into milliseconds at grant time: 365 days add 31,536,000,000 ms to the current
         * time.
         */
        const val FREE_ACCESS_DAYS = 365L
    }

    lateinit var binding: GFABinding
    /**
     * Holds at most one user, because each search clears it first.
     */
    private val users = ArrayList<ModelPremiumUser>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_give_free_access)
        binding.back.setOnClickListener { finish() }
        binding.listView.layoutManager = LinearLayoutManager(this)
        binding.listView.adapter = UsersAdapter()
        binding.searchUid.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            val uid = binding.searchUid.text.toString().trim()
            // An empty uid does nothing. user and sub may be null; the code falls back to the uid
            // as the name and to expiry 0.
            if (uid.isNotEmpty()) Presenter.taskForGETRequest(References.getUrl(References.usersInfo(uid)), ModelUser::class.java) { user, _ ->
                Presenter.taskForGETRequest(References.getUrl(References.getSubscription(uid)), ModelSubscription::class.java) { sub, _ ->
                    val expiry = (sub?.expiryTime?.get("updateTimeStamp") as? Number)?.toLong() ?: 0L
                    users.clear()
                    users.add(ModelPremiumUser(user?.name ?: uid, user?.photoUrl, expiry > System.currentTimeMillis(), uid))
                    binding.listView.adapter?.notifyDataSetChanged()
                }
            }
            true
        }
    }

    private fun toggle(user: ModelPremiumUser) {
        val uid = user.uid ?: return
        // A row not marked true (false or null) is granted; a marked row is revoked.
        val grant = user.premiumStatus != true
        // Revoking writes null, which deletes the record in the Realtime Database.
        val record = if (!grant) null else ModelSubscription(null, user.name,
            hashMapOf<String, Any>("updateTimeStamp" to ServerValue.TIMESTAMP),
            hashMapOf<String, Any>("updateTimeStamp" to System.currentTimeMillis() + TimeUnit.DAYS.toMillis(FREE_ACCESS_DAYS)),
            uid, null, null, "freeAccess", null)
        // On failure the row stays as it was, so its shown status follows only confirmed writes.
        References.getUrl(References.getSubscription(uid)).setValue(record).addOnSuccessListener {
            user.premiumStatus = grant
            binding.listView.adapter?.notifyDataSetChanged()
        }
    }

    private inner class UsersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = users.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = users[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = user.name
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = getString(
                if (user.premiumStatus == true) R.string.free_access_given else R.string.free_access_not_given, user.uid)
            // The listener captures this row's user object, so toggle updates it in place before
            // the list redraws.
            holder.itemView.setOnClickListener { toggle(user) }
        }
    }
}
