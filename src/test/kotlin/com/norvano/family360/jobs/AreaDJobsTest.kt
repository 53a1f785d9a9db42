/*
 * Exercises the feed, posting forms, shared shopping list and chat screens under Robolectric, with
 * Ann signed in and Bob sharing circle c1. Feed tests seed items with post, open CircleSpace, then
 * act on rows through feedRow and pick. pick taps a row, chooses a popup item by title and returns
 * whatever activity was started. Form and chat tests fill fields, tap send, flush with idle(),
 * then read database nodes. fannedOut and message read those nodes back, and each asserts through
 * single() that exactly one item was written per place. Presence and unread counts are checked
 * across the chat screen's lifecycle by driving Robolectric controllers directly.
 */
package com.norvano.family360.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvano.family360.AreaCDSupport.answer
import com.norvano.family360.AreaCDSupport.signIn
import com.norvano.family360.AreaCDSupport.start
import com.norvano.family360.R
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.settle
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.ChatFullScreen
import com.norvano.family360.activities.CircleSpace
import com.norvano.family360.activities.DrivingForm
import com.norvano.family360.activities.LocationHistoryOnMap
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.MessagesListActivity
import com.norvano.family360.activities.PublicTransportForm
import com.norvano.family360.activities.ShoppingList
import com.norvano.family360.dataModels.ChatMessage
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AreaDJobsTest {
    /**
     * Both uids are assigned in twoUsers before each test and used to build database paths.
     */
    private lateinit var ann: String
    private lateinit var bob: String

    /** Ann (signed in) and Bob share circle c1. */
    @Before
    fun twoUsers() {
        // Bob signs up first so that Ann, signing up last, is the signed-in user the comment above
        // describes.
        bob = signUp("Bob")
        ann = signUp("Ann")
        circle("c1", "Home", "123456", ann, bob)
        member("c1", ann, "Ann", 52.0, 13.0)
        member("c1", bob, "Bob", 52.1, 13.1)
    }

    /** A feed item in owner's feed, as Utils.sendToAll leaves it. */
    private fun post(owner: String, key: String, type: Int, data: String, vehicle: String? = null, time: Long = 1000L) =
        write("circleSpaces/$owner/$key", mapOf("userName" to "Bob", "uid" to bob, "data" to data, "spaceType" to type,
            "vehicleNumber" to vehicle, "updateTimeStamp" to mapOf(Constants.firebase_update_timestamp to time)))

    /**
     * The holder exists only for laid-out rows, so !! fails the test if the position was never
     * bound.
     */
    private fun feedRow(feed: CircleSpace, position: Int): View =
        feed.findViewById<RecyclerView>(R.id.spaceRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps a feed row and picks the menu item with this title. */
    private fun pick(feed: CircleSpace, position: Int, title: String): Intent? {
        feedRow(feed, position).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val menu = popup.menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
        return shadowOf(feed).nextStartedActivity
    }

    /**
     * DrivingForm and PublicTransportForm share these three field ids, so one helper fills either
     * form.
     */
    private fun fill(form: android.app.Activity, from: String, to: String, with: String) {
        form.findViewById<EditText>(R.id._editTextDrivingForm).setText(from)
        form.findViewById<EditText>(R.id._editTextDrivingTo).setText(to)
        form.findViewById<EditText>(R.id._editTextDrivingWith).setText(with)
    }

    /**
     * The spinner position picks the transport type. 0 gives the Taxi behaviour and 3 the Train
     * text checked in d6; idle() lets the selection listener run before fields are filled.
     */
    private fun transport(type: Int): PublicTransportForm = start<PublicTransportForm>().also {
        it.findViewById<Spinner>(R.id._spinner).setSelection(type)
        idle()
    }

    /**
     * group defaults to false, so a plain call opens a one-to-one chat with peer.
     */
    private fun chat(peer: String, name: String, group: Boolean = false): ChatFullScreen =
        start(Intent().putExtra(Constants.sendToUid, peer).putExtra(Constants.sendToName, name).putExtra(Constants.isAGroup, group))

    private fun say(chat: ChatFullScreen, text: String) {
        chat.findViewById<EditText>(R.id.chat_edit_text1).setText(text)
        // The send button reads the text field, so the text is set before the click and idle()
        // lets the writes finish.
        chat.findViewById<View>(R.id.enter_chat1).performClick()
        idle()
    }

    /** The one message at chats/<owner>/<peer>. */
    @Suppress("UNCHECKED_CAST")
    private fun message(owner: String, peer: String) = (read("chats/$owner/$peer") as Map<String, Map<String, Any>>).values.single()

    /** The one item in each member's feed. */
    private fun fannedOut() = listOf(ann, bob).map { ((read("circleSpaces/$it") as Map<*, *>).values.single() as Map<*, *>)["data"] }

    @Test
    fun d1_feedListsItemsNewestFirstAndClearsCounts() {
        // Both counters and the unread flag are set so the test can check that opening the feed
        // clears all three.
        write("notificationsCount/c1/$ann", 2)
        write("notificationsCount/$ann", 2)
        Utils.putValue("showUnreadNotification", true)
        post(ann, "k1", 4, "Driving from Home to Work", time = 1000L)
        post(ann, "k2", 4, "Driving from Work to Home", time = 2000L)
        write("myNotifications/$ann/n1", mapOf("data" to "For Ann", "spaceType" to 4))
        write("myNotifications/$bob/n2", mapOf("data" to "For Bob", "spaceType" to 4))
        val feed: CircleSpace = start()
        // Only Ann's notification n1 is listed; Bob's n2 under his own uid must not appear.
        assertEquals(1, feed.findViewById<RecyclerView>(R.id.myNotifRecycler).adapter!!.itemCount)
        assertNull(read("notificationsCount/c1/$ann"))
        assertNull(read("notificationsCount/$ann"))
        assertFalse(Utils.getValue("showUnreadNotification"))
        assertEquals(2, feed.findViewById<RecyclerView>(R.id.spaceRecyclerView).adapter!!.itemCount)
        // Position 1 holds k2, stamped 2000, and its status text comes straight from the data
        // field.
        assertEquals("Driving from Work to Home", feedRow(feed, 1).findViewById<TextView>(R.id.member_status).text.toString())
        assertEquals("Bob", feedRow(feed, 1).findViewById<TextView>(R.id.name_of_member).text.toString())
    }

    @Test
    fun d1_reusedFeedRowShowsNoEarlierAvatar() {
        post(ann, "k1", 4, "Driving from Home to Work", time = 1000L)
        post(ann, "k2", 4, "Driving from Work to Home", time = 2000L)
        // Only k2 gets an avatar, pointing at a local file so the image load can finish in the
        // test.
        write("circleSpaces/$ann/k2/userImageUrl", Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "firebase-storage/$bob.jpg")).toString())
        val list = start<CircleSpace>().findViewById<RecyclerView>(R.id.spaceRecyclerView)
        val holder = list.findViewHolderForAdapterPosition(1)!!
        val avatar = holder.itemView.findViewById<ImageView>(R.id.member_image)
        // settle waits until the asynchronous load has put the avatar in place.
        assertTrue(settle { avatar.drawable != null })
        // Rebinding the same holder to position 0 (k1, no image) must clear the drawable;
        // otherwise the recycled row would keep Bob's picture.
        @Suppress("UNCHECKED_CAST") (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, 0)
        assertNull(avatar.drawable)
    }

    @Test
    fun d2_clearTheFeed() {
        post(ann, "k1", 4, "Driving from Home to Work")
        val feed: CircleSpace = start()
        // Clear all asks for confirmation; after answer() the whole of Ann's feed node is gone.
        shadowOf(feed).clickMenuItem(R.id.clearAll)
        answer()
        assertNull(read("circleSpaces/$ann"))
    }

    @Test
    fun d3_feedItemMenuOpensWhatItNames() {
        // Item type 0 offers a list checkout and type 2 offers Message and Location history. k2's
        // later time places it at position 1.
        post(ann, "k1", 0, "added/updated")
        post(ann, "k2", 2, "Bob checked in", time = 2000L)
        val feed: CircleSpace = start()
        val message = pick(feed, 1, "Message")!!
        assertEquals(ChatFullScreen::class.java.name, message.component!!.className)
        assertEquals(bob, message.getStringExtra(Constants.sendToUid))
        assertFalse(message.getBooleanExtra(Constants.isAGroup, true))
        val history = pick(feed, 1, "Location history")!!
        assertEquals(LocationHistoryOnMap::class.java.name, history.component!!.className)
        assertEquals(bob, history.getStringExtra(Constants.touchedUserId))
        val list = pick(feed, 0, "Check out list")!!
        assertEquals(ShoppingList::class.java.name, list.component!!.className)
        // The list is identified by its owner's uid, the feed item's key k1 and the owner's name.
        assertEquals(listOf(bob, "k1", "Bob"), listOf(Constants.listOwnerUid, Constants.listPushKey, Constants.listOwnerName).map { list.getStringExtra(it) })
    }

    @Test
    fun d4_deleteAFeedItemAndItsList() {
        post(ann, "k1", 0, "added/updated")
        // The list is stored under the circle, the posting uid and the same key as the feed item,
        // so deleting the item can find and remove it.
        write("users_lists/c1/$bob/k1", mapOf("i1" to "Milk"))
        pick(start(), 0, "Delete")
        assertNull(read("circleSpaces/$ann/k1"))
        assertNull(read("users_lists/c1/$bob/k1"))
    }

    @Test
    fun d5_postDrivingToEveryMember() {
        val form: DrivingForm = start()
        fill(form, "Home", "Work", "Bob")
        form.findViewById<View>(R.id._fabSend).performClick()
        idle()
        // Sending writes one item to the circle's own feed node and one to every member's feed.
        assertEquals("Driving from Home to Work with Bob", ((read("circleSpaces/c1") as Map<*, *>).values.single() as Map<*, *>)["data"])
        assertEquals(List(2) { "Driving from Home to Work with Bob" }, fannedOut())
        assertTrue(form.isFinishing)
    }

    @Test
    fun d6_postBoardedTrainToEveryMember() {
        val form = transport(3)
        fill(form, "Pune", "Mumbai", "12345")
        form.findViewById<View>(R.id._fabSend).performClick()
        idle()
        // The Train text is composed from the number and both places, and the number is also
        // stored separately as vehicleNumber.
        assertEquals(List(2) { "Boarded a Train with Train number 12345 from Pune to Mumbai" }, fannedOut())
        assertEquals("12345", ((read("circleSpaces/$bob") as Map<*, *>).values.single() as Map<*, *>)["vehicleNumber"])
    }

    @Test
    fun d5_d6_formsRefuseIncompleteInput() {
        val driving: DrivingForm = start()
        // "Ho" is too short and the companion is empty, so the form must refuse.
        fill(driving, "Ho", "Work", "")
        driving.findViewById<View>(R.id._fabSend).performClick()
        // The keyboard's send action goes through the same check as the send button.
        driving.findViewById<EditText>(R.id._editTextDrivingWith).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        assertTrue(ShadowToast.showedToast(driving.getString(R.string.incomplete_info)))
        val train = transport(3)
        // "1234A" is refused for Train, yet the same value is accepted once the spinner goes back
        // to Taxi below.
        fill(train, "Pune", "Mumbai", "1234A")
        train.findViewById<View>(R.id._fabSend).performClick()
        assertTrue(ShadowToast.showedToast("Incomplete Information I guess!"))
        idle()
        // Neither refused form may post anything.
        assertNull(read("circleSpaces/c1"))
        assertFalse(driving.isFinishing || train.isFinishing)
        // back from Train to Taxi, any number of 4+ characters is taken again
        train.findViewById<Spinner>(R.id._spinner).setSelection(0)
        idle()
        // With Taxi selected the same fields pass, so sending finishes the form.
        train.findViewById<View>(R.id._fabSend).performClick()
        assertTrue(train.isFinishing)
    }

    @Test
    fun d7_checkTheVehicleBySmsWhilePosting() {
        val taxi = transport(0)
        taxi.findViewById<EditText>(R.id._editTextDrivingWith).setText("MH01AB1234")
        taxi.findViewById<View>(R.id.info_vehicle_number).performClick()
        // The info dialog's neutral button sends the entered number as an SMS to 103.
        answer(android.content.DialogInterface.BUTTON_NEUTRAL)
        val sms = shadowOf(taxi).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:103", sms.data.toString())
        assertEquals("MH01AB1234", sms.getStringExtra("sms_body"))
        val train = transport(3)
        train.findViewById<View>(R.id.info_vehicle_number).performClick()
        // For Train, the default reply to the info dialog starts nothing.
        answer()
        assertNull(shadowOf(train).nextStartedActivity)
    }

    @Test
    fun d8_checkAFeedTrainBySms() {
        post(ann, "k1", 4, "Boarded a Train with Train number 12345 from Pune to Mumbai", vehicle = "12345")
        // The feed menu's Train item builds the SMS body from "LOCATE " and the item's
        // vehicleNumber.
        val sms = pick(start(), 0, "Train")!!
        assertEquals("smsto:139", sms.data.toString())
        assertEquals("LOCATE 12345", sms.getStringExtra("sms_body"))
    }

    @Test
    fun d9_sharedShoppingList() {
        val list: ShoppingList = start()
        list.findViewById<EditText>(R.id.newItem).setText("Milk")
        list.findViewById<View>(R.id.addItem).performClick()
        idle()
        // The single entry's key is the new list's push key; its value maps item keys to item
        // names.
        @Suppress("UNCHECKED_CAST") val key = (read("users_lists/c1/$ann") as Map<String, Map<String, String>>).entries.single()
        assertEquals(listOf("Milk"), key.value.values.toList())
        list.findViewById<View>(R.id.shareList).performClick()
        idle()
        // Sharing posts "added/updated" to both members' feeds under the list's own key, which is
        // what the feed's list checkout later passes back.
        assertEquals(List(2) { "added/updated" }, listOf(ann, bob).map { read("circleSpaces/$it/${key.key}/data") })
        signIn("Bob")
        Utils.saveSelectedCircleToPrefs("Home", "c1")
        // Bob opens Ann's list with the same three extras that the feed's "Check out list" choice
        // sends.
        val bobs: ShoppingList = start(Intent().putExtra(Constants.listOwnerUid, ann).putExtra(Constants.listPushKey, key.key)
            .putExtra(Constants.listOwnerName, "Ann"))
        val items = bobs.findViewById<ListView>(R.id.items)
        // Only the owner can share, so the button is hidden for Bob.
        assertEquals(View.GONE, bobs.findViewById<View>(R.id.shareList).visibility)
        items.performItemClick(null, 0, 0)
        idle()
        // Tapping the only item removes it; with no items left, no node remains at the list's
        // path.
        assertNull(read("users_lists/c1/$ann/${key.key}"))
    }

    @Test
    fun d10_chatListHasEachCircleAndEachOtherMemberOnce() {
        // c2 holds both users, but only Bob gets a member entry, so he must still appear once
        // across both circles.
        circle("c2", "Work", "654321", ann, bob)
        member("c2", bob, "Bob", 52.1, 13.1)
        val screen: MessagesListActivity = start()
        val list = screen.findViewById<ListView>(R.id.gridView)
        val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.name).text.toString() }
        // The list holds one row per circle plus one per other member; sorting drops any
        // dependence on row order.
        assertEquals(listOf("Bob", "Home", "Work"), names.sorted())
        val bobRow = names.indexOf("Bob")
        list.adapter.getView(bobRow, null, list).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(bob, open.getStringExtra(Constants.sendToUid))
        assertFalse(open.getBooleanExtra(Constants.isAGroup, true))
        list.adapter.getView(names.indexOf("Home"), null, list).performClick()
        // A circle row opens its chat as a group.
        assertTrue(shadowOf(screen).nextStartedActivity.getBooleanExtra(Constants.isAGroup, false))
    }

    @Test
    fun d11_readAConversation() {
        // Messages are stored in their converted form, as the chat screen would write them.
        write("chats/$ann/$bob/m1", ChatMessage("Hello", "m1", bob, ann, false, 1000L, false, "Bob", "Ann").convert())
        write("chats/$ann/$bob/m2", ChatMessage("Hi Bob", "m2", ann, bob, false, 2000L, false, "Ann", "Bob").convert())
        val list = chat(bob, "Bob").findViewById<ListView>(R.id.chat_list_view)
        // Messages are listed in time order: 1000 before 2000.
        assertEquals(listOf("Hello", "Hi Bob"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ChatMessage).messageText })
    }

    @Test
    fun d11_closedConversationNoLongerFollowed() {
        val controller = Robolectric.buildActivity(ChatFullScreen::class.java, Intent(RuntimeEnvironment.getApplication(), ChatFullScreen::class.java)
            .putExtra(Constants.sendToUid, bob).putExtra(Constants.sendToName, "Bob")).setup()
        val list = controller.get().findViewById<ListView>(R.id.chat_list_view)
        // The screen is destroyed before the message arrives, so nothing may reach its adapter
        // afterwards.
        controller.pause().stop().destroy()
        write("chats/$ann/$bob/m1", ChatMessage("Hello", "m1", bob, ann, false, 1000L, false, "Bob", "Ann").convert())
        idle()
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun d12_sendOneToOneAndToTheGroup() {
        say(chat(bob, "Bob"), "Hi")
        assertEquals("Hi", message(bob, ann)["messageText"])
        // A one-to-one message is copied under both users' paths with identical content.
        assertEquals(message(bob, ann), message(ann, bob))
        // Bob is not in the chat, so his unread count for Ann goes from none to 1.
        assertEquals(1L, read("unreadMessages/$bob/$ann"))
        say(chat("c1", "Home", group = true), "All")
        assertEquals("All", message(bob, "c1")["messageText"])
        assertEquals(ann, message(ann, "c1")["fromUid"])
        // The group message leaves the one-to-one count at 1 and adds a separate count under c1.
        assertEquals(1L, read("unreadMessages/$bob/$ann"))
        assertEquals(1L, read("unreadMessages/$bob/c1"))
        signIn("Bob")
        chat("c1", "Home", group = true)
        // Opening the group chat as Bob clears his unread count for c1.
        assertNull(read("unreadMessages/$bob/c1"))
    }

    @Test
    fun d12_groupMessageUnreadOnlyForMembersAway() {
        write("usersStatus/$bob/c1", "0") // Bob has the group chat open
        // Because Bob's status for c1 is "0", the group message still reaches his chats but adds
        // no unread count.
        say(chat("c1", "Home", group = true), "All")
        assertEquals("All", message(bob, "c1")["messageText"])
        assertNull(read("unreadMessages/$bob/c1"))
        assertNull(read("unreadMessages/c1"))
    }

    @Test
    fun d13_deleteAMessage() {
        write("chats/$ann/$bob/m1", ChatMessage("Hello", "m1", bob, ann, false, 1000L, false, "Bob", "Ann").convert())
        val list = chat(bob, "Bob").findViewById<ListView>(R.id.chat_list_view)
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0L)
        answer()
        assertNull(read("chats/$ann/$bob/m1"))
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun d14_callTheChatPeer() {
        write("contactsDictionary/$bob", "5550101")
        val screen = chat(bob, "Bob")
        screen.findViewById<View>(R.id.call).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550101", dial.data.toString())
    }

    @Test
    fun d15_presenceWhileOpenAndNoUnreadForAPresentPeer() {
        write("unreadMessages/$ann/$bob", 3)
        // With the cached uid cleared, the screen must find the signed-in user itself before it
        // can write Ann's presence.
        Constants.uid = null // opened from a notification in a fresh process
        val controller = Robolectric.buildActivity(ChatFullScreen::class.java, Intent(RuntimeEnvironment.getApplication(), ChatFullScreen::class.java)
            .putExtra(Constants.sendToUid, bob).putExtra(Constants.sendToName, "Bob")).setup()
        idle()
        // Opening the chat marks Ann present with Bob ("0") and clears her three unread messages
        // from him.
        assertEquals("0", read("usersStatus/$ann/$bob"))
        assertNull(read("unreadMessages/$ann/$bob"))
        write("usersStatus/$bob/$ann", "0")
        say(controller.get(), "Seen?")
        // Bob's status for Ann is "0", so the message to him adds no unread count.
        assertNull(read("unreadMessages/$bob/$ann"))
        controller.pause()
        idle()
        // Pausing removes Ann's presence entry, so later messages count as unread again.
        assertNull(read("usersStatus/$ann/$bob"))
    }

    @Test
    fun d15_peerPresenceFollowedAgainAfterReturning() {
        val controller = Robolectric.buildActivity(ChatFullScreen::class.java, Intent(RuntimeEnvironment.getApplication(), ChatFullScreen::class.java)
            .putExtra(Constants.sendToUid, bob).putExtra(Constants.sendToName, "Bob")).setup()
        controller.pause().stop()
        // Bob's status is written while the screen is stopped; resuming must pick it up again.
        write("usersStatus/$bob/$ann", "0")
        controller.restart().resume()
        idle()
        say(controller.get(), "Back")
        // The message adds no unread for Bob, which shows his presence was read again after the
        // restart.
        assertNull(read("unreadMessages/$bob/$ann"))
    }

    @Test
    fun d16_unreadBadgesOnTheMainScreen() {
        write("notificationsCount/$ann", 2)
        write("notificationsCount/c1/$ann", 1)
        write("unreadMessages/$ann/$bob", 3)
        write("unreadMessages/$ann/c1", 1)
        val main: MainActivity = start()
        // The notification badge adds the user's total and the c1 count: 2 + 1 = 3.
        assertEquals("3", main.findViewById<TextView>(R.id.badge).text.toString())
        // The chat badge adds the one-to-one and group unread counts: 3 + 1 = 4.
        assertEquals("4", main.findViewById<TextView>(R.id.chat_badge).text.toString())
    }
}
