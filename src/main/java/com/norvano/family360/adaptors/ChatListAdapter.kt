/*
 * Turns a list of chat messages into two-line rows from the platform's simple two-line layout,
 * reusing recycled rows. For each row it compares the sender with the signed-in user's uid to pick
 * the side. It then fills the text line and a time line that also names other senders.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.dataModels.ChatMessage
import com.norvano.family360.other.Utils

/**
 * Rows of one conversation: the text, and under it the time, with the sender's name on messages
 * from others. The signed-in user's own messages are aligned to the end.
 */
class ChatListAdapter(private val messages: ArrayList<ChatMessage>, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int = messages.size

    override fun getItem(position: Int): Any = messages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val message = messages[position]
        // If no one is signed in, uid is null, so only a message whose fromUid is also null counts
        // as mine.
        val mine = message.fromUid == FirebaseAuth.getInstance().uid
        // Both lines get the gravity on every bind, since a recycled row may still hold the other
        // side.
        val side = if (mine) Gravity.END else Gravity.START
        view.findViewById<TextView>(android.R.id.text1).apply {
            text = message.messageText
            gravity = side
        }
        view.findViewById<TextView>(android.R.id.text2).apply {
            val time = Utils.setTime(message.timeStamp)
            text = if (mine || message.sendersName == null) time else message.sendersName + " · " + time
            gravity = side
        }
        return view
    }
}
