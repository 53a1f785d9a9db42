/*
 * Shows one member's entry of a shared space as a list row, and offers actions on it through a
 * popup menu. bindMember fills the row's name, time, avatar and status text from a ModelSpace and
 * stores the context for the helper methods. It then sets a click listener that builds the popup
 * from the entry's spaceType and text. Each chosen menu item either deletes the entry's database
 * nodes or starts another screen or an SMS app, passing along the entry's uid, name and database
 * key.
 */
package com.norvano.family360.ViewHolders

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.LocationHistoryOnMap
import com.norvano.family360.activities.PlacesList
import com.norvano.family360.activities.ShoppingList
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.RealTimeTrackingService

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SpaceHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
    /**
     * Set only by bindMember; the helpers that use context!! assume a bind has already run.
     */
    private var context: Context? = null
    /**
     * Written on every bind and read when the row is clicked, so the popup follows the item most
     * recently bound to this holder.
     */
    private var showTrainMenu = false
    private fun getTrainDate(timeStamp: Long): String {

        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val netDate = Date(timeStamp)
        val date = sdf.format(netDate)
        val dashedDate=date.replace('/', '-')
        Log.e(TAG, dashedDate)
        return dashedDate.substring(3, 6) + dashedDate.substring(0, 3) +
                dashedDate.substring(6)
    }

    private val isMyServiceRunning: Boolean
        get() {
            val manager: ActivityManager? = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            assert(manager != null)
            for (service in manager!!.getRunningServices(Int.MAX_VALUE)) {
                if (RealTimeTrackingService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

    /**
     * Five characters picks the train enquiry number and a "LOCATE" body, so "12345" becomes
     * "LOCATE 12345". Any other length goes to the vehicle number with a "VAHAN" prefix. A null
     * number throws at the !! check. ACTION_SENDTO with an smsto: URI only opens a messaging app
     * with the body filled in; the user still sends it.
     */
    private fun sendSmsAndCheck(vehicleNumber: String?) {
        if (vehicleNumber!!.length == 5) {
            //To track train
            val smsIntent = Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + context!!.resources.getString(R.string.railway_enquiry_number)))
            smsIntent.putExtra("sms_body", "LOCATE $vehicleNumber")
            context!!.startActivity(smsIntent)
        } else {
            //To Track vehicle
            val smsIntent = Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + context!!.resources.getString(R.string.parivahan_sewa_number)))
            smsIntent.putExtra("sms_body", "VAHAN $vehicleNumber")
            context!!.startActivity(smsIntent)
        }
    }

    /**
     * Builds a label for the row's time stamp by comparing day, month and year fields, with three
     * outcomes: the same day as now gives "today at h:mm aa", the day before gives "yesterday at
     * h:mm aa", and anything else gives the full dd/MM/yyyy date with the time.
     */
    private fun setTime(msgTimeMillis: Long): String {
        val str_time: String

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val messageTime = Calendar.getInstance()
        messageTime.timeInMillis = msgTimeMillis
        val nowTime = Calendar.getInstance()
        // The day before today, so that month and year boundaries are handled
        val yesterdayTime = Calendar.getInstance()
        // Moving back one day through Calendar lets the field comparison below work across
        // boundaries. On the first of a month, for example, yesterday becomes the last day of the
        // previous month instead of day zero.
        yesterdayTime.add(Calendar.DATE, -1)

        if (nowTime.get(Calendar.DATE) == messageTime.get(Calendar.DATE) && nowTime.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) && nowTime.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
            str_time = ApplicationClass.getAppContext().getString(R.string.today_at_, DateFormat.format("h:mm aa", messageTime).toString())
        } else if (yesterdayTime.get(Calendar.DATE) == messageTime.get(Calendar.DATE) && yesterdayTime.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) && yesterdayTime.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
            str_time = ApplicationClass.getAppContext().getString(R.string.yesterday_at_, DateFormat.format("h:mm aa", messageTime).toString())
        } else {
            str_time = context!!.getString(R.string.date) + " " + DateFormat.format("dd/MM/yyyy h:mm aa", messageTime)
        }
        return str_time
    }

    /**
     * Opens the location history screen for the touched member, starting on today's date.
     */
    private fun showHistory(context: Context, uid: String?, userName: String?) {
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formattedDate = df.format(c.time)
        // The first ten characters of the formatted time are exactly its yyyy-MM-dd part, which is
        // the form the history screen receives.
        val currentDate = formattedDate.substring(0, 10)

        val myIntent = Intent(context, LocationHistoryOnMap::class.java)
        myIntent.putExtra(Constants.currentDate, currentDate)
        myIntent.putExtra(Constants.touchedUserName, userName)
        myIntent.putExtra(Constants.touchedUserId, uid)
        context.startActivity(myIntent)
    }

    /**
     * Must run each time the holder is given a new item. Every view is set or cleared on every
     * path, because recycled holders would otherwise keep the previous member's text, time or
     * picture. ref points at this entry's node, and the delete and list actions use it.
     */
    fun bindMember(space: ModelSpace, context: Context, ref: DatabaseReference) {

        this.context = context

        val name_of_member = mView.findViewById<TextView>(R.id.name_of_member)
        val details = mView.findViewById<TextView>(R.id.member_status)
        val time = mView.findViewById<TextView>(R.id.member_time_stamp)
        val userImage = mView.findViewById<ImageView>(R.id.member_image)
        val more_options = mView.findViewById<ImageView>(R.id._show_more)

        //set the name of user
        if (space.uid != null && FirebaseAuth.getInstance().uid != null) {
            if (space.uid == FirebaseAuth.getInstance().uid) {
                name_of_member.setText(R.string.you)
            } else {
                name_of_member.text = space.userName
            }
        } else {
            name_of_member.text = space.userName
        }
        //set the time
        time.text = null
        if (space.updateTimeStamp != null) {
            // The timestamp sits in a map under a fixed key and is cast to Long; a missing entry
            // leaves the time text empty.
            val firebaseTime = space.updateTimeStamp!![Constants.firebase_update_timestamp] as Long?
            if (firebaseTime != null) {
                var updateTime = setTime(firebaseTime)
                if (updateTime == "0 seconds ago" || updateTime == "In 1 second") {
                    updateTime = context.getString(R.string.just_now)
                }
                time.text = updateTime
            }
        }
        //show user image
        if (space.userImageUrl != null) {
            Glide
                    .with(userImage.context)
                    .load(space.userImageUrl)
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.logo_with_background))
                    .into(userImage)
        } else {
            // Cancels any load still pending for a recycled holder and empties the image.
            Glide.with(userImage.context).clear(userImage)
        }
        //show members last message
        if (space.data != null) {
            details.text = space.data
        } else {
            details.text = null
        }
        //if this is a train then flag the train menu
        showTrainMenu = space.data != null && space.data!!.contains(context.getString(R.string.train))

        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The menu is rebuilt on every click and anchored to the "more" icon, although the
                // whole row is what receives the click.
                val popup = PopupMenu(context, more_options)
                //Inflating the Popup using xml file
                popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)

                val authInstance = FirebaseAuth.getInstance()
                // A list action appears for type 0 entries, or for entries whose text contains the
                // "added/updated" string, but only when no vehicle number is set.
                if (space.vehicleNumber == null
                        && space.data != null &&
                        (space.data!!.contains(context.getString(R.string.added_updated))
                        || space.spaceType == 0)) {
                    popup.menu.add(R.string.checkout_list)
                }
                if (space.spaceType == 2) {
                    popup.menu.add(R.string.location_history)
                    popup.menu.add(R.string.message)

                }
                if (space.spaceType == 3) {
                    popup.menu.add(R.string.realtime_tracking)
                    popup.menu.add(R.string.message)
                }
                if (space.spaceType == 5) {
                    popup.menu.add(R.string.places)
                }
                if (showTrainMenu) popup.menu.add(R.string.train)
                // Deletion is offered when a user is signed in, on every type except 10.
                if (authInstance.uid != null && space.spaceType != 10) {
                    popup.menu.add(R.string.delete_space_item)
                }
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // Items were added by string resource, so they are identified by comparing
                        // titles against the same resources. Renaming one string still keeps the
                        // add and the compare in step.
                        if (item.title == context.getString(R.string.delete_space_item)) {
                            // Writing null removes this entry's node.
                            ref.setValue(null)
                            //Also remove the push key from the owner's list in the selected circle
                            if (space.vehicleNumber == null) {
                                // The owner's list index sits under users_lists, then the circle
                                // saved in preferences as "selectedCircle" plus the signed-in uid,
                                // then the owner uid, then the entry key. A missing preference or
                                // a null owner uid or key throws at the !! checks.
                                val database = FirebaseDatabase.getInstance().reference.child(Constants.users_lists).child(
                                        Utils.getPrefs().getString("selectedCircle" + FirebaseAuth.getInstance().uid, null)!!).child(space.uid!!).child(ref.key!!)
                                database.setValue(null)
                            }
                        } else if (item.title == context.getString(R.string.checkout_list)) {
                            //open shopping list activity with the list push key and the id of the owner
                            val listOwnerId = space.uid
                            val pushKey = ref.key
                            // Starts the shopping list screen for this entry. The entry key and
                            // the owner's uid and name are passed as extras.
                            val i = Intent(context, ShoppingList::class.java)
                            i.putExtra(Constants.listOwnerUid, listOwnerId)
                            i.putExtra(Constants.listPushKey, pushKey)
                            i.putExtra(Constants.listOwnerName, space.userName)
                            context.startActivity(i)
                        } else if (item.title == context.getString(R.string.location_history)) {
                            showHistory(context, space.uid, space.userName)
                        } else if (item.title == context.getString(R.string.realtime_tracking)) {
                                UserValidation.startRealtimeTracking(context, space.uid)
                        } else if (item.title == context.getString(R.string.message)) {
                            // Starts a one-to-one chat with the entry's owner, with isAGroup set
                            // to false.
                            val privateChatIntent = Intent(context, ChatFullScreen::class.java)
                            privateChatIntent.putExtra(Constants.sendToUid, space.uid)
                            privateChatIntent.putExtra(Constants.isAGroup, false)
                            privateChatIntent.putExtra(Constants.sendToName, space.userName)
                            context.startActivity(privateChatIntent)
                        } else if (item.title == context.getString(R.string.places)) {
                            (context.startActivity(Intent(context,PlacesList::class.java)))
                        } else if (item.title == context.getString(R.string.train)) {
                            sendSmsAndCheck(space.vehicleNumber)
                        }
                        // Returning true marks the click as handled for every item, including
                        // titles that match no branch.
                        return true
                    }
                })
                popup.show() //showing popup menu
                popup.setOnDismissListener { menu -> }
            }
        })
    }

    companion object {
        private val TAG = SpaceHolder::class.java.simpleName
    }
}
