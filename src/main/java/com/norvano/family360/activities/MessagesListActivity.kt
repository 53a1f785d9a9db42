/*
 * Builds the chat list screen. On creation it reads the signed-in user's uid, requests the circles
 * that user owns, and for each circle adds the circle itself and then, through a second request,
 * each of its members to one shared list of chat entries. Every entry passes through a duplicate
 * check on memberUid that also drops the signed-in user. The list adapter is built over that same
 * list, so later additions appear after a data-set refresh. The add button opens a dialog that
 * leads either to joining a circle or to the selected circle's info screen.
 */
package com.norvano.family360.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.R
import com.norvano.family360.adaptors.MessagesListAdaptor
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelChatMember
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

class MessagesListActivity : AppCompatActivity() {
    var listView: ListView? = null
    var shownListOnce: Boolean = false
    var adapter: MessagesListAdaptor? = null
    var uid: String? = null
    var chatMembers: ArrayList<ModelChatMember> = ArrayList()
    var circlesList: ArrayList<String> = ArrayList()
    var temp: ArrayList<ModelChatMember> = ArrayList()
    var groups: ArrayList<ModelGroup>? = ArrayList()
    var usersInCircle: ArrayList<String> = ArrayList()

    /**
     * A linear scan over chatMembers, so each add costs O(n). Circles and people are compared by
     * the same memberUid, and an entry whose memberUid equals the signed-in uid is never added. A
     * user who belongs to two owned circles arrives from both member requests but is listed once.
     */
    private fun addToList(member: ModelChatMember) {
        var found = false
        for (listed in chatMembers) {
            if (listed.memberUid == member.memberUid) {
                found = true
                break
            }
        }

        if (!found && member.memberUid != uid) {
            chatMembers.add(member)
            // adapter is null until attachAdapter runs. Entries added before then still go into
            // chatMembers, which the adapter is later built on.
            adapter?.notifyDataSetChanged()
        }
    }

    private fun attachAdapter() {
        adapter = MessagesListAdaptor(chatMembers, this)
        listView?.adapter = adapter
    }

    private fun fetchUsersAndGroupsForChat() {
        val auth = FirebaseAuth.getInstance()
        uid = auth.uid

        if (uid != null) {
            //first get the groups owned by the user
            Presenter.taskForGETListRequest(
                References.getUrl(References.groupsOwnedByUsers(uid!!)),
                ModelGroup::class.java
            ) { circlesList, _ ->
                circlesList.forEach {
                    // Circles without a groupUid are skipped, and so is the member request that
                    // needs that uid.
                    if (it?.groupUid != null) {
                        //add the circle to the message list
                        val member =
                            ModelChatMember(it.groupName, it.groupIconUrl, it.groupUid, true)
                        addToList(member)

                        //add all the users in this group to the message list
                        Presenter.taskForGETListRequest(
                            References.getUrl(References.listPopulateMemberList(it.groupUid!!)),
                            ModelLocation::class.java
                        ) { membersList, _ ->
                            membersList.forEach { user ->
                                if (user?.uid != null) {
                                    val person = ModelChatMember(
                                        user.userName,
                                        user.userImageUrl,
                                        user.uid,
                                        false
                                    )
                                    addToList(person)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs right after the requests are issued, without waiting for their callbacks, because
        // addToList updates the shared list either way.
        attachAdapter()
    }

    private fun showDoubleAddDialog() {
        val addDialog = Dialog(this)
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        addDialog.setContentView(R.layout.double_add_dialog)
        val editor = Utils.getPrefs().edit()
        addDialog.findViewById<TextView>(R.id.join_circle).setOnClickListener {
            addDialog.dismiss()
            val intent = Intent(this, JoinCircle::class.java)
            // The flag is written with apply, so it is queued before JoinCircle is started.
            editor.putBoolean(Constants.refreshMainScreen, true).apply()
            startActivity(intent)
        }
        addDialog.findViewById<TextView>(R.id.invite_members).setOnClickListener {
            val intent = Intent(this, showCircleInfo::class.java)
            // The info screen receives the selected circle id under the circlePushId key, and this
            // dialog stays open behind it.
            intent.putExtra("circlePushId", Utils.currentSelectedCircle())
            startActivity(intent)
        }
        addDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_chat)
        this.listView = findViewById(R.id.gridView)
        val emptyView: LinearLayout = findViewById(R.id.emptyView)
        // While chatMembers is empty, the list shows emptyView instead.
        listView?.emptyView = emptyView
        findViewById<View>(R.id.add_members).setOnClickListener { showDoubleAddDialog() }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        fetchUsersAndGroupsForChat()
    }

    companion object {
        private val TAG = MessagesListActivity::class.java.simpleName
    }
}
