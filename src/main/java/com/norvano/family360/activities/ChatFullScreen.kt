package com.norvano.family360.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norvano.family360.R
import com.norvano.family360.adaptors.ChatListAdapter
import com.norvano.family360.dataModels.ChatMessage
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils

import java.util.Date

/**
 * Chat screen for one person or one group. Each user holds a copy of every conversation under
 * chats/{owner}/{peer}/{messageKey}, so one message is written to several paths under the same
 * push key.
 */
class ChatFullScreen : AppCompatActivity() {

    lateinit var call: ImageView
    private var myUid: String? = null
    private var sendToUid: String? = null
    private var isOtherPersonOnline: Boolean = false
    private var phoneNumber: String? = null
    private var onlineRef: DatabaseReference? = null
    private var isAGroup = false
    private var onlineListener: ValueEventListener? = null
    private var messagesRef: Query? = null
    private var messagesListener: ValueEventListener? = null
    private var chatListView: ListView? = null
    private var listAdapter: ChatListAdapter? = null
    private var enterChatView1: ImageView? = null
    private var chatEditText1: EditText? = null

    private var sendToName: String? = null

    private var sendersName: String? = null
    private val messages = ArrayList<ChatMessage>()
    /**
     * Only ACTION_DOWN is handled, so one Enter press sends once. The matching key-up is ignored.
     */
    private val keyListener = View.OnKeyListener { v, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // Send the message to the server
                    val textView = v as EditText
                    if (textView == chatEditText1) {
                        sendMessage(textView.text.toString())
                    }

                    // Reset text field
                    chatEditText1!!.setText("")

                    // Consuming Enter keeps it from inserting a newline into the field.
                    return@OnKeyListener true
                }
            }
        }
        false
    }
    private val clickListener = View.OnClickListener { v ->

        //send button pressed
        if (v === enterChatView1) {
            sendMessage(chatEditText1!!.text.toString())
        }

        // Reset text field
        chatEditText1!!.setText("")
    }
    /**
     * Removes only the current user's copy at chats/{me}/{peer}/{refKey}. Copies held by the other
     * side stay. Messages without a refKey are ignored.
     */
    private fun deleteMessage(chatMessage: ChatMessage) {
        val auth = FirebaseAuth.getInstance()
        auth?.uid?.let {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            @Suppress("RemoveExplicitTypeArguments")
            val databaseReference: DatabaseReference =
                    firebaseDatabase.reference.child("chats").child(it).child(sendToUid!!)
            //the current user's copy of the conversation with the other person

            if (chatMessage.refKey != null) {

                //so we have here the database Reference which points to the message
                val reference =
                        databaseReference.child(chatMessage.refKey!!) //this instance will be used to delete the message from firebase database
                Log.e(TAG, "Reference about to be deleted is $reference")
                // Writing null deletes the node in the Realtime Database.
                reference.setValue(null)

                if (listAdapter != null) {
                    sendToUid?.let { uid -> myUid?.let { fillMessageArray(uid, it) } }
                    listAdapter!!.notifyDataSetChanged() //just to make sure that the changes are incorporated properly
                }
            }
        }
    }

    /**
     * Listens to the newest 100 messages of this conversation. Each change clears and rebuilds the
     * whole list, so the list always mirrors the snapshot. Push keys sort by creation time, so
     * children arrive oldest first. A previous listener is removed first, so only one is attached.
     */
    private fun fillMessageArray(sendToId: String?, myUid: String) {
        //lets get started iterating through the chat table
        if (sendToId != null) {
            var rootRef = FirebaseDatabase.getInstance().reference
            var sendToRef = rootRef.child("chats").child(myUid).child(sendToId).limitToLast(100)
            messagesListener?.let { messagesRef?.removeEventListener(it) }
            messagesRef = sendToRef
            messagesListener = sendToRef.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    messages.clear()
                    for (postSnapshot in dataSnapshot.children) {

                        val gson = Gson()

                        // Round-trips the raw snapshot value (a map) through JSON to build a
                        // ChatMessage. Entries that parse to null are skipped.
                        var json: String = gson.toJson(postSnapshot.value)
                        val chatMsg: ChatMessage? = Gson().fromJson(json, ChatMessage::class.java)

                        if (chatMsg != null) {
                            messages.add(chatMsg)
                        }
                    }
                    listAdapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Removes this chat's presence entry, so the other side's listener sees it as missing and
     * treats this user as away.
     */
    private fun goOffline() {
        var dbr: DatabaseReference? = null
        if (sendToUid != null) {
            dbr = FirebaseDatabase.getInstance().reference.child("usersStatus")
                    .child(myUid)
                    .child(sendToUid!!)
        }
        if (dbr != null) {
            dbr.setValue(null)
        }
    }

    /**
     * Marks that this user has the chat with sendToUid open. The other side watches the mirrored
     * path (see onCreate). Only the key's existence matters, not the "0".
     */
    private fun goOnline() {
        val hashMap: MutableMap<String, Any> = HashMap()
        hashMap[sendToUid!!] = "0"
        val rootRef = FirebaseDatabase.getInstance().reference.child("usersStatus")
                .child(myUid)
        rootRef.updateChildren(hashMap)
    }

    /**
     * The call button stays hidden unless contactsDictionary holds a string number for this peer.
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    private fun populatePhoneNumber() {

        if (sendToUid != null) {
            val db = FirebaseDatabase.getInstance().reference.child("contactsDictionary")
                    .child(sendToUid!!)
            db.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {

                    val number = snapshot.getValue(String::class.java)
                    if (number != null) {
                        call.visibility = View.VISIBLE
                        call.setOnClickListener {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:$number")
                            startActivity(intent)
                        }
                    }
                }
            })
        }
    }

    /**
     * Posted so it runs after the pending layout pass. By then the adapter set later in onCreate
     * is attached.
     */
    private fun scrollMyListViewToBottom() {
        chatListView!!.post(object : Runnable {
            override fun run() {
                // Select the last row so it will scroll into view...
                chatListView!!.setSelection(listAdapter!!.count - 1)
            }
        })
    }

    /**
     * Blank input is dropped: the trim removes spaces and control characters, so "  \n" gives
     * length 0 and nothing is written.
     */
    private fun sendMessage(messageText: String) {
        var messageText: String? = messageText

        val message = messageText?.trim { it <= ' ' }

        //execute this code if the text is greater than 0
        if (message?.length!! > 0) {

            val timeStamp: MutableMap<String, Any> = HashMap()
            timeStamp["timeStamp"] =
                    ServerValue.TIMESTAMP

            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            val sendersName = user!!.displayName
            // push() makes the key on the recipient's copy. The same key is reused below for the
            // sender's copy and each group member's copy, so every copy of one message shares one
            // key.
            val chatMsgRef = FirebaseDatabase.getInstance().reference.child("chats")
                    .child(sendToUid!!)
                    .child(myUid!!).push()
            // The push key is stored in the message, which is what deleteMessage later reads to
            // find this message again.
            val chatMessage = ChatMessage(messageText, chatMsgRef.key, myUid, sendToUid, false, Date().time, isAGroup, sendersName, sendToName)
            //the reference of every message is determined above, all the above steps were just for the purpose of finding a reference of this message

            chatMsgRef.setValue(chatMessage.convert())//converting the pojo object to map
            //putting the unique key {a randomly generated key}, here this key we are getting from the push process
            val key = chatMsgRef.key

            //assigning the same message to my list on my chat page, so that it will be displayed there as well
            FirebaseDatabase.getInstance().reference.child("chats").child(myUid!!).child(sendToUid!!)
                    .child(key!!).setValue(chatMessage.convert())

            //value of the other person is also being updated with the new badge count (a group's members are counted below)
            if (!isOtherPersonOnline && !isAGroup) {
                Utils.updateUnreadMessageCount(myUid, sendToUid, chatMessage)
            }
            Log.e(TAG, "Is it a group? $isAGroup")
            if (isAGroup) {
                //Get all members from circle
                FirebaseDatabase.getInstance().reference.child("circleInfo").child(sendToUid!!)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(p0: DatabaseError) {

                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val modelNewGroup = dataSnapshot.getValue(ModelGroup::class.java)
                                if (modelNewGroup != null && modelNewGroup.groupMembersUID != null) {

                                    // Each listed member gets the message under
                                    // chats/{member}/{groupId}/{key}. The shared key makes a
                                    // repeat write to the same path overwrite rather than
                                    // duplicate.
                                    for (uid in modelNewGroup.groupMembersUID!!) {
                                        //for each member of this group
                                        val ref = FirebaseDatabase.getInstance().reference.child("chats")
                                                .child(uid!!)
                                                .child(sendToUid!!).child(key)
                                        if (uid != myUid) {
                                            ref.setValue(chatMessage.convert())
                                            //value of the other person is also being updated with the new badge count, unless that member has this group chat open
                                            FirebaseDatabase.getInstance().reference.child("usersStatus").child(uid).child(sendToUid!!)
                                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                                        override fun onCancelled(p0: DatabaseError) {}
                                                        override fun onDataChange(statusSnapshot: DataSnapshot) {
                                                            if (!statusSnapshot.exists()) {
                                                                Utils.updateUnreadMessageCount(
                                                                    myUid,
                                                                    uid,
                                                                    chatMessage
                                                                )
                                                            }
                                                        }
                                                    })
                                        }
                                    }
                                }
                            }

                        })
            }
        }
    }

    private fun showDeleteMsgBox(chatMessage: ChatMessage) {
        /*
         * initiate AlertDialog Builder
         * */

        val builder = AlertDialog.Builder(this)

        //setting AlertDialog message
        builder.setMessage(getString(R.string.delete_message))

        //setting AlertDialog to non cancelable
        builder.setCancelable(false)

        //adding AlertDialog action Buttons
        builder.setPositiveButton(getString(R.string.yes), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                deleteMessage(chatMessage)
            }
        })
        builder.setNegativeButton(getString(R.string.no), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
            }
        })

        val dialog = builder.create()

        //setting custom icon for AlertDialog
        dialog.setIcon(R.drawable.ic_action_delete)

        //displaying AlertDialog
        dialog.show()
    }

    var imageView: ImageView? = null

    /**
     * Leaving by back also resets the unread count for this conversation.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (myUid != null && sendToUid != null)
            Utils.clearUnreadMessages(sendToUid!!, myUid!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_full_screen)


        // statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.primary)
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle("")

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        val startingIntent: Intent = intent!!

        sendToUid = startingIntent.getStringExtra(Constants.sendToUid)
        sendToName = startingIntent.getStringExtra(Constants.sendToName)
        // Flags that came through a notification may arrive as the string "yes" or as a boolean.
        // Both forms are accepted here.
        isAGroup =
                if (startingIntent.getStringExtra("comingFromCloud") != null) {
                    startingIntent.getStringExtra(Constants.isAGroup) == "yes" || startingIntent.getBooleanExtra(Constants.isAGroup, false)
                } else {
                    startingIntent.getBooleanExtra(Constants.isAGroup, false)
                }

        myUid = FirebaseAuth.getInstance().uid
        if (myUid != null) {
            //Now lets display the previous chat

            fillMessageArray(sendToUid, myUid!!)

            //previous chat display complete
            val titleTextView = findViewById<TextView>(R.id.sendToName)
            titleTextView.text = sendToName

            imageView = findViewById(R.id.emojiButton)
            if (imageView != null)
                imageView!!.setOnClickListener {
                    Toast.makeText(this, "Under Development", Toast.LENGTH_SHORT).show()
                }

            //Set up the UI
            chatEditText1 = findViewById(R.id.chat_edit_text1)
            val emptyView = findViewById<TextView>(R.id.emptyView)
            enterChatView1 = findViewById(R.id.enter_chat1)
            chatListView = findViewById(R.id.chat_list_view)
            call = findViewById(R.id.call)


            populatePhoneNumber()

            chatListView!!.emptyView = emptyView

            listAdapter = ChatListAdapter(messages, this)


            scrollMyListViewToBottom() //to show the latest added message at the bottom

            chatListView!!.adapter = listAdapter

            //Set up the send message button onclick listener
            chatEditText1?.setOnKeyListener(keyListener)
            enterChatView1!!.setOnClickListener(clickListener)

            chatEditText1?.addTextChangedListener(textWatcher)

            // Returning false leaves the long press unconsumed after the delete dialog is shown.
            chatListView!!.onItemLongClickListener =
                    AdapterView.OnItemLongClickListener { parent, view, position, id ->

                        if (listAdapter != null) {
                            val chatMsg = listAdapter?.getItem(position) as ChatMessage
                            showDeleteMsgBox(chatMsg)
                        }
                        false
                    }

            //track whether the other person currently has this chat open
            if (sendToUid != null) {
                // Reads the other person's presence entry for this user, the mirror of what
                // goOnline writes. Existence alone means they have this chat open.
                onlineRef = FirebaseDatabase.getInstance().reference.child("usersStatus")
                        .child(sendToUid!!).child(myUid)

                onlineListener = onlineRef?.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        isOtherPersonOnline = (dataSnapshot.exists())
                    }
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })
            }
        }
    }

    /**
     * Presence is cleared on pause as well as on stop, so a chat that is covered but not stopped
     * does not count as open.
     */
    override fun onPause() {
        super.onPause()
        if (sendToUid != null) {
            goOffline()
        }
    }

    /**
     * Reopening the chat marks presence again and clears this conversation's unread count.
     */
    override fun onResume() {
        super.onResume()
        if (sendToUid != null) {
            goOnline()
        }
        if (myUid != null && sendToUid != null)
            Utils.clearUnreadMessages(sendToUid!!, myUid!!);
    }

    override fun onStop() {
        super.onStop()
        if (sendToUid != null) {
            goOffline()
        }
        // Stops presence updates once the screen is no longer visible; onRestart adds them again.
        if (onlineListener != null && onlineRef != null)
            onlineRef?.removeEventListener(onlineListener!!)
    }

    override fun onRestart() {
        super.onRestart()
        onlineListener?.let { onlineRef?.addValueEventListener(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        messagesListener?.let { messagesRef?.removeEventListener(it) }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            s.length
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (chatEditText1!!.text.toString() == "") {
            } else {
            }
        }
    }

    companion object {
        private val TAG = ChatFullScreen::class.java.simpleName
    }
}
