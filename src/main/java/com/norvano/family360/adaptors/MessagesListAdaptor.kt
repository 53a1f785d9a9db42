/*
 * Fills a reused or newly inflated sample_chat_member row with a member's name and a
 * circle-cropped picture loaded by Glide. A tap on the row starts the full-screen chat for that
 * member. The member's uid, name and group flag travel as intent extras under the Constants keys.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvano.family360.R
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.dataModels.ModelChatMember
import com.norvano.family360.other.Constants

/**
 * Chat-list rows, a circle or a person each: picture and name. A tap opens that conversation.
 */
class MessagesListAdaptor(private val members: ArrayList<ModelChatMember>, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int = members.size

    override fun getItem(position: Int): Any = members[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is, and every field below is overwritten, so nothing of
        // the previous member stays.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.sample_chat_member, parent, false)
        val member = members[position]
        view.findViewById<TextView>(R.id.name).text = member.membername
        val avatar = view.findViewById<ImageView>(R.id.avatar)
        // Glide cancels any load still pending on this recycled avatar before starting this one; a
        // failed load shows the logo drawable.
        Glide.with(avatar.context).load(member.imageUrl)
            .apply(RequestOptions.circleCropTransform().error(R.drawable.logo_with_background)).into(avatar)
        // Set on every bind so a recycled row opens the member it now shows.
        view.setOnClickListener {
            context.startActivity(Intent(context, ChatFullScreen::class.java)
                .putExtra(Constants.sendToUid, member.memberUid)
                .putExtra(Constants.sendToName, member.membername)
                .putExtra(Constants.isAGroup, member.isAGroup))
        }
        return view
    }
}
