/*
 * Exercises the circle screens under Robolectric. Each test seeds database nodes and preferences
 * through the TestSupport and AreaCDSupport helpers, starts an activity and taps its views. It
 * calls answer() where a click awaits a dialog reply and idle() where work is still pending, then
 * reads the nodes back to check what the screen wrote. The tests cover creating a circle, sharing
 * and joining by invite code, the settings screen's member list and location switch, code refresh,
 * removing a member, leaving, deleting, and the profile screen. Most settings tests start from
 * annAndBob, which builds circle c1 with code 123456. The row helper finds a member's list row by
 * uid, so no test depends on the order the list shows.
 */
package com.norvano.family360.jobs

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.norvano.family360.AreaCDSupport.answer
import com.norvano.family360.AreaCDSupport.located
import com.norvano.family360.AreaCDSupport.nav
import com.norvano.family360.AreaCDSupport.signIn
import com.norvano.family360.AreaCDSupport.start
import com.norvano.family360.R
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.member
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.CircleSettings
import com.norvano.family360.activities.EditUserInfo
import com.norvano.family360.activities.JoinCircle
import com.norvano.family360.activities.MainActivity
import com.norvano.family360.activities.ProfileAndCircleSettings
import com.norvano.family360.activities.newCircleSetup
import com.norvano.family360.activities.showCircleInfo
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AreaCJobsTest {

    /**
     * The circle name reaches newCircleSetup only through the "circleName" extra; every creation
     * test goes through here.
     */
    private fun create(name: String): newCircleSetup = start(Intent().putExtra("circleName", name))

    /** Ann's circle c1 (code 123456, she is admin) with Bob in it; Bob is signed in unless admin. */
    private fun annAndBob(admin: Boolean): Pair<String, String> {
        // Bob signs up before Ann so that Ann, the last to sign up, is the current user unless
        // signIn switches to Bob.
        val bob = signUp("Bob")
        val ann = signUp("Ann")
        circle("c1", "Home", "123456", ann, bob)
        member("c1", ann, "Ann", 52.0, 13.0)
        member("c1", bob, "Bob", 52.1, 13.1)
        // Bob's currentUsersCircle entry is seeded so the removal and deletion tests can check
        // that it is cleared or left alone.
        write("currentUsersCircle/$bob", "c1")
        // Signing in alone would leave no selected circle, so the non-admin case also saves c1 as
        // Bob's selection in prefs.
        if (!admin) { signIn("Bob"); Utils.saveSelectedCircleToPrefs("Home", "c1") }
        return ann to bob
    }

    /**
     * Every settings test opens the same circle, c1, through the "selectedCircle" extra.
     */
    private fun settings(): CircleSettings = start(Intent().putExtra("selectedCircle", "c1"))

    /** The member-list row of uid, as the screen's adapter binds it. */
    private fun row(screen: CircleSettings, uid: String): View {
        val list = screen.findViewById<ListView>(R.id.listview)
        // The position is found through the screen's own adapter items, so rows are located by uid
        // and not by order; first throws if the uid is absent.
        val i = (0 until list.adapter.count).first { screen.adapter!!.getItem(it).uid == uid }
        // getView binds a fresh row with no recycled view, so visibility and text come only from
        // the adapter's binding for that member.
        return list.adapter.getView(i, null, list)
    }

    @Test
    fun c1_createCircleWritesItsNodesAndSelectsIt() {
        val me = signUp("Ann")
        located(me, "Ann")
        create("Home")
        // single() fails unless creation produced exactly one owned circle; its key is the new
        // circle's push id.
        val key = (read("groupsOwnedByUsers/$me") as Map<*, *>).keys.single() as String
        val info = read("circleInfo/$key") as Map<*, *>
        assertEquals("Home", info["groupName"])
        assertEquals(listOf(me), info["groupMembersUID"])
        assertEquals(listOf("Ann"), info["groupMembersName"])
        // The invite-code map must point back from the generated code to the circle key, or
        // joining by code could not find it.
        assertEquals(key, read("circleMap/${info["randomIdentifier"]}"))
        assertEquals(listOf(key), read("UsersInfo/$me/isAMemberOfCircles"))
        assertEquals(key, read("currentUsersCircle/$me"))
        // The member entry under the new circle must carry the creator's uid.
        assertEquals(me, (read("$nav/$key/$me") as Map<*, *>)["uid"])
        assertEquals(key, Utils.currentSelectedCircle())
    }

    @Test
    fun c1_createWithoutALocationRecordSaysSoAndCloses() {
        val me = signUp("Ann")
        val screen = create("Home")
        // The progress dialog opened for creation must already be dismissed when the screen gives
        // up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowToast.showedToast("Unable to create your circle, try later"))
        assertTrue(screen.isFinishing)
        assertNull(read("groupsOwnedByUsers/$me"))
    }

    @Test
    fun c2_shareTheNewCodeThenDone() {
        located(signUp("Ann"), "Ann")
        val screen = create("Home")
        val code = screen.findViewById<TextView>(R.id._randomCodeTextView).text.toString()
        screen.findViewById<View>(R.id.share).performClick()
        // Share opens a chooser, so the actual send intent is nested in EXTRA_INTENT; its text
        // must end with the code shown on screen.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(code))
        screen.findViewById<View>(R.id.whatsapp).performClick()
        assertEquals("com.whatsapp", shadowOf(screen).nextStartedActivity.`package`)
        screen.findViewById<View>(R.id.done).performClick()
        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Done must start MainActivity with the refresh flag set and also finish the setup screen;
        // the && makes both a single assertion.
        assertTrue(main.getBooleanExtra(Constants.refreshMainScreen, false) && screen.isFinishing)
    }

    @Test
    fun c3_secondUserJoinsBySharedCode() {
        val ann = signUp("Ann")
        circle("c1", "Home", "123456", ann)
        member("c1", ann, "Ann", 52.0, 13.0)
        val bob = signUp("Bob")
        located(bob, "Bob")
        val join: JoinCircle = start(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Install Family360 and join my circle with the code 123456"))
        assertEquals(MainActivity::class.java.name, shadowOf(join).nextStartedActivity.component!!.className)
        // Bob is appended after Ann, so the member list keeps join order.
        assertEquals(listOf(ann, bob), read("circleInfo/c1/groupMembersUID"))
        for (uid in listOf(ann, bob)) {
            assertEquals("Home", read("groupsOwnedByUsers/$uid/c1/groupName"))
            assertEquals(listOf("c1"), read("UsersInfo/$uid/isAMemberOfCircles"))
            // The member entry may hold the uid under either key, so the test accepts whichever is
            // present.
            assertEquals(uid, (read("$nav/c1/$uid") as Map<*, *>).let { it["uid"] ?: it["u"] })
        }
        assertEquals("c1", read("currentUsersCircle/$bob"))
        assertEquals("c1", Utils.currentSelectedCircle())
    }

    @Test
    fun c3_joinRefusesWrongCodeAndFullCircle() {
        val bob = signUp("Bob")
        located(bob, "Bob")
        // The sixteen uids m0 to m15 fill circle "full", so even its correct code 654321 is
        // refused.
        circle("full", "Big", "654321", *Array(16) { "m$it" })
        // The wrong code is tried first and then the full circle's code. Neither attempt may start
        // an activity.
        for (code in listOf("999999", "654321")) {
            val join: JoinCircle = start()
            // No button is clicked: entering the code into the field is enough to start the
            // lookup, and idle() lets it finish.
            join.findViewById<TextView>(R.id._editTextEnterUniqueCode).text = code
            idle()
            assertNull(shadowOf(join).nextStartedActivity)
        }
        assertTrue(ShadowToast.showedToast("Incorrect code"))
        assertTrue(ShadowToast.showedToast("Circle limit reached"))
        assertNull(read("groupsOwnedByUsers/$bob/full"))
        // The refused join must leave the member count at sixteen.
        assertEquals(16, (read("circleInfo/full/groupMembersUID") as List<*>).size)
    }

    @Test
    fun c3_closedJoinScreenLeavesLaterCirclesSelectionAlone() {
        circle("c1", "Home", "123456", signUp("Ann"))
        val bob = signUp("Bob")
        located(bob, "Bob")
        // This test uses the controller rather than start() so it can drive the finished join
        // screen through pause, stop and destroy itself.
        val join = Robolectric.buildActivity(JoinCircle::class.java, Intent(RuntimeEnvironment.getApplication(), JoinCircle::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "123456")).setup()
        idle()
        assertTrue(join.get().isFinishing)
        // Destroying first means the write below happens after the screen is gone; it must not be
        // changed back by anything the join screen left running.
        join.pause().stop().destroy()
        write("groupsOwnedByUsers/$bob/c2", mapOf("groupName" to "Work", "groupUid" to "c2", "selectedByUser" to true))
        assertEquals(true, read("groupsOwnedByUsers/$bob/c2/selectedByUser"))
    }

    @Test
    fun c4_showAndShareACircleCode() {
        annAndBob(admin = true)
        // showCircleInfo identifies its circle through the "circlePushId" extra, not the
        // "selectedCircle" extra that the settings screen uses.
        val screen: showCircleInfo = start(Intent().putExtra("circlePushId", "c1"))
        assertEquals("123456", screen.findViewById<TextView>(R.id._randomCodeTextView).text.toString())
        assertEquals("Home", screen.findViewById<TextView>(R.id.circleNameToolbar).text.toString())
        screen.findViewById<View>(R.id.share).performClick()
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("123456"))
    }

    @Test
    fun c5_circleSettingsShowTheCircleAndItsMembers() {
        val (ann, bob) = annAndBob(admin = true)
        val screen = settings()
        assertEquals("Home", screen.findViewById<TextView>(R.id.robotoBold3).text.toString())
        assertEquals("123456", screen.findViewById<TextView>(R.id.code).text.toString())
        val bobRow = row(screen, bob)
        assertEquals("Bob", bobRow.findViewById<TextView>(R.id.name).text.toString())
        // Ann is admin here, so the remove control is shown on another member's row.
        assertEquals(View.VISIBLE, bobRow.findViewById<View>(R.id.remove).visibility)
        assertEquals("Ann", row(screen, ann).findViewById<TextView>(R.id.name).text.toString())
        // without the circle the screen says so and closes
        assertTrue(start<CircleSettings>().isFinishing)
    }

    @Test
    fun c5_circleSettingsWithoutACircleClosesWithoutACrash() {
        signUp("Ann")
        // The controller is kept so the lifecycle can be driven past onCreate on a screen that
        // finished during setup.
        val screen = Robolectric.buildActivity(CircleSettings::class.java).setup()
        assertTrue(screen.get().isFinishing)
        // Pausing, stopping and destroying an activity that finished in onCreate must not throw.
        screen.pause().stop().destroy()
    }

    @Test
    fun c6_locationSharingSwitchOffAndOn() {
        val (ann, _) = annAndBob(admin = true)
        val switch = settings().findViewById<SwitchCompat>(R.id.sharingLocationSwitch)
        // Sharing is on by default for a seeded member.
        assertTrue(switch.isChecked)
        switch.performClick()
        // Turning sharing off needs a confirmation, which answer() supplies. Turning it back on
        // below needs only idle().
        answer()
        assertEquals("c1", read("UsersInfo/$ann/${Constants.unsharingLocationCirclesList}/c1"))
        // An absent list reads as null, so the elvis treats a removed node the same as an empty
        // list.
        assertEquals(emptyList<Any>(), read("UsersInfo/$ann/isAMemberOfCircles") ?: emptyList<Any>())
        assertEquals(false, read("$nav/c1/$ann/ls"))
        assertEquals(4L, read("$nav/c1/$ann/eC"))
        switch.performClick()
        idle()
        // Re-enabling must undo each write above: drop the unsharing entry, restore membership,
        // remove ls and reset eC to 0.
        assertNull(read("UsersInfo/$ann/${Constants.unsharingLocationCirclesList}/c1"))
        assertEquals(listOf("c1"), read("UsersInfo/$ann/isAMemberOfCircles"))
        assertNull(read("$nav/c1/$ann/ls"))
        assertEquals(0L, read("$nav/c1/$ann/eC"))
    }

    @Test
    fun c7_regenerateTheInviteCode() {
        // admin = false shows that a plain member, Bob, may regenerate the code as well.
        annAndBob(admin = false)
        val screen = settings()
        screen.findViewById<View>(R.id.refresh).performClick()
        idle()
        val code = read("circleInfo/c1/randomIdentifier") as String
        assertTrue(code != "123456" && code.length == 6)
        // The old code's map entry must be removed, so 123456 no longer resolves to c1.
        assertNull(read("circleMap/123456"))
        assertEquals("c1", read("circleMap/$code"))
        // The screen must show the new code without being reopened.
        assertEquals(code, screen.findViewById<TextView>(R.id.code).text.toString())
    }

    @Test
    fun c8_adminRemovesAMember() {
        val (ann, bob) = annAndBob(admin = true)
        row(settings(), bob).findViewById<View>(R.id.remove).performClick()
        answer()
        assertNull(read("groupsOwnedByUsers/$bob/c1"))
        assertNull(read("$nav/c1/$bob"))
        assertNull(read("currentUsersCircle/$bob"))
        // resetSavedCircleIds records the removed circle for Bob.
        assertEquals("c1", read("resetSavedCircleIds/$bob"))
        assertEquals(emptyList<Any>(), read("UsersInfo/$bob/isAMemberOfCircles") ?: emptyList<Any>())
        assertEquals(listOf(ann), read("circleInfo/c1/groupMembersUID"))
    }

    @Test
    fun c9_memberLeavesTheCircleButMayNotRemoveOthers() {
        val (ann, bob) = annAndBob(admin = false)
        val screen = settings()
        // Bob is not admin, so the remove control is hidden on other members' rows.
        assertEquals(View.GONE, row(screen, ann).findViewById<View>(R.id.remove).visibility)
        // For a member this button leaves the circle. For the admin in the next test, the same id
        // deletes the circle.
        screen.findViewById<View>(R.id.button).performClick()
        answer()
        assertNull(read("groupsOwnedByUsers/$bob/c1"))
        assertNull(read("$nav/c1/$bob"))
        assertEquals(listOf(ann), read("circleInfo/c1/groupMembersUID"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun c10_adminDeletesTheCircle() {
        val (ann, bob) = annAndBob(admin = true)
        val screen = settings()
        screen.findViewById<View>(R.id.button).performClick()
        answer()
        // Every node tied to c1 must be gone, including each member's owned-circle entry and the
        // code map entry.
        for (path in listOf("$nav/c1", "circleInfo/c1", "circleMap/123456", "groupsOwnedByUsers/$ann/c1", "groupsOwnedByUsers/$bob/c1"))
            // The path is passed as the failure message so a failing case names the node that
            // survived.
            assertNull(path, read(path))
        assertEquals("c1", read("resetSavedCircleIds/$bob"))
        // Deleting the admin's current circle also clears the selection in prefs.
        assertNull(Utils.currentSelectedCircle())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun c11_ownProfileFromOwnRow() {
        val (ann, _) = annAndBob(admin = true)
        write("contactsDictionary/$ann", "5550100")
        val settings = settings()
        // Tapping one's own row opens the profile screen rather than any per-member view.
        row(settings, ann).performClick()
        assertEquals(ProfileAndCircleSettings::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // The profile screen is started without extras and fills itself in for the signed-in user,
        // Ann.
        val profile: ProfileAndCircleSettings = start()
        assertEquals("Ann", profile.binding.UserName.text.toString())
        // The number comes from the contactsDictionary entry written above.
        assertEquals("5550100", profile.binding.contactNumber.text.toString())
        profile.binding.editName.performClick()
        assertEquals(EditUserInfo::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        val list = profile.binding.listview
        // The profile's circle list holds c1 at position 0; tapping its touch area opens that
        // circle's settings.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.linearLayoutTouch).performClick()
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(CircleSettings::class.java.name, next.component!!.className)
        assertEquals("c1", next.getStringExtra("selectedCircle"))
        // Opening circle settings from the profile leaves the profile on the back stack.
        assertFalse(profile.isFinishing)
    }
}
