/*
 * Drives the premium, free-trial and admin screens end to end under Robolectric, against the
 * backend tree that TestSupport.read and write reach and a WorkManager installed fresh for each
 * test. Each test signs a user up or opens the main screen, then acts through real views, FCM data
 * messages or UserValidation calls. It idles the main looper and checks the backend, shared
 * preferences, toasts, started intents, scheduled work or posted notifications. The helpers cover
 * the steps the tests repeat: launching activities, laying lists out so rows exist, firing
 * keyboard searches and delivering data messages.
 */
package com.norvano.family360.jobs

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.android.billingclient.api.BillingClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.norvano.family360.AreaIJSupport
import com.norvano.family360.FMS
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.TestSupport
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.*
import com.norvano.family360.adaptors.PremiumAdapter
import com.norvano.family360.other.Constants
import com.norvano.family360.other.FunctionalityOfFreeUsersListener
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JJobsTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds (86,400,000), the unit behind every expected expiry and reminder
     * delay.
     */
    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Tags of the four trial reminders; the number in each is the trial days left when it fires,
     * which is why j3 expects 21 − 3 = 18 days of delay for the 3-days tag.
     */
    private val tags = listOf("notificationWork0days", "notificationWork3days", "notificationWork14days", "notificationWork21days")
    /**
     * Kept from setUp so tests can look work up by tag and read each WorkSpec from its database.
     */
    private lateinit var workManager: WorkManagerImpl

    @Before fun setUp() {
        workManager = TestSupport.initWorkManager()
    }

    /**
     * Clears the WorkManager singleton after each test so the next setUp starts with no queued
     * work from this one.
     */
    @After fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * Retargets the intent at T, runs create through resume, then idles so callbacks posted during
     * startup have run before any assertion.
     */
    private inline fun <reified T : Activity> start(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get().also { idle() }

    /**
     * Pops the next started intent, or null when none is queued; each call consumes one, so
     * repeated calls walk the starts in order.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Sets the text and fires the search IME action, as the keyboard's search key would, then
     * idles so the lookup it triggers has settled.
     */
    private fun search(view: TextView, text: String) {
        view.text = text
        view.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * Measures and lays the list out at 1080 by 1920 pixels; without this pass the list has no
     * attached view holders to find. It is repeated after changes that rebind rows.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /**
     * Builds a RemoteMessage holding only these data pairs through its non-public (Map,
     * Notification) constructor, then hands it to a freshly created FMS service and idles.
     */
    private fun fcm(vararg data: Pair<String, String>) {
        val message = RemoteMessage::class.java.getDeclaredConstructor(Map::class.java, RemoteMessage.Notification::class.java)
            .apply { isAccessible = true }.newInstance(mapOf(*data), null)
        Robolectric.buildService(FMS::class.java).create().get().onMessageReceived(message)
        idle()
    }

    /**
     * The notification posted under id 48, where every trial reminder lands, or null when none is
     * showing.
     */
    private fun trialNotification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(48)

    /** PremiumPurchases as a free user's drawer item "Get premium" opens it, its plan list laid out. */
    private fun premiumFromDrawer(): PremiumPurchases {
        val (main, _) = AreaIJSupport.mainScreen("Ann")
        main.binding.navView.menu.performIdentifierAction(R.id.nav_free_trial, 0)
        return start<PremiumPurchases>(next(main)).also { layOut(it.binding.rvSelectPlan) }
    }

    /**
     * The holder exists only after layOut; otherwise the cast of null throws.
     */
    private fun row(screen: PremiumPurchases, i: Int) =
        screen.binding.rvSelectPlan.findViewHolderForAdapterPosition(i) as PremiumAdapter.ViewHolder

    /**
     * Each row reads plan, price, then the monthly price times its months, e.g. quarterly 3 ×
     * $3.99 = $11.97 and yearly 12 × $3.99 = $47.88. Restore finds nothing until a quarterly
     * purchase exists, then records its sku and an expiry about 90 days ahead.
     */
    @Test fun j1_premiumScreenListsPlansAndRestoresOnlyAHeldPurchase() {
        val screen = premiumFromDrawer()
        val uid = FirebaseAuth.getInstance().uid!!
        val rows = (0 until screen.binding.rvSelectPlan.adapter!!.itemCount).map { i ->
            row(screen, i).let { listOf(it.tvPaymentMode, it.tvPremium, it.tvCutPrice).joinToString(" ") { v -> v.text } }
        }
        assertEquals(listOf("Monthly $2.99 $3.99", "Quarterly $7.99 $11.97", "Half-yearly $13.99 $23.94", "Yearly $23.99 $47.88"), rows)
        screen.binding.restoreSubscription.performClick()
        idle()
        assertEquals(app.getString(R.string.no_purchase_found), ShadowToast.getTextOfLatestToast())
        BillingClient.addPurchase(app, "premium_quarterly")
        screen.binding.restoreSubscription.performClick()
        idle()
        assertEquals(app.getString(R.string.purchase_restored), ShadowToast.getTextOfLatestToast())
        assertEquals("premium_quarterly", read("subscriptions/$uid/sku"))
        val expiry = (read("subscriptions/$uid/expiryTime/updateTimeStamp") as Number).toDouble()
        // The one-minute tolerance (60,000 ms) absorbs the time between the restore's write and
        // this check.
        assertEquals((System.currentTimeMillis() + 90 * day).toDouble(), expiry, 60_000.0)
        assertTrue(Utils.premiumUser())
        // A fresh screen marks row 1, the restored quarterly plan, as the current subscription and
        // leaves the monthly row unmarked.
        val again = start<PremiumPurchases>().also { layOut(it.binding.rvSelectPlan) }
        assertEquals(View.VISIBLE to View.GONE, row(again, 1).currentSubs.visibility to row(again, 0).currentSubs.visibility)
    }

    /**
     * Row 3, the yearly plan, starts selected with white price text. Tapping row 0 moves the
     * selection, and layOut is repeated so the rebind reaches the holders.
     */
    @Test fun j2_planPickerSelectsTappedPlanAndBuyingLeavesUserFree() {
        val screen = premiumFromDrawer()
        assertEquals(Color.WHITE, row(screen, 3).tvPremium.currentTextColor)
        assertEquals(View.GONE, screen.binding.daysLeft.visibility)
        row(screen, 0).liSelect.performClick()
        layOut(screen.binding.rvSelectPlan)
        assertEquals(Color.WHITE, row(screen, 0).tvPremium.currentTextColor)
        assertNotEquals(Color.WHITE, row(screen, 3).tvPremium.currentTextColor)
        // Pressing buy without a completed purchase writes no subscription, so the user stays
        // free.
        screen.binding.action.performClick()
        idle()
        assertNull(read("subscriptions/${FirebaseAuth.getInstance().uid}"))
        assertFalse(Utils.premiumUser())
    }

    /**
     * setTrialScreen stores a 21-day countdown end and a one-day tracking trial end, writes
     * usersTrialInfo and enqueues four reminders. Their delays are 21 − N days for the tags with
     * 0, 3 and 14 days left, while the 21-days welcome waits only six minutes.
     */
    @Test fun j3_trialStartSetsPrefsRecordAndFourReminders() {
        val uid = TestSupport.signUp("Ann")
        val now = System.currentTimeMillis()
        UserValidation.setTrialScreen(app, uid)
        assertTrue(Utils.getBoolFromPrefs("start21dayCountdown") && Utils.showingFreeTrialScreen())
        assertEquals((now + 21 * day).toDouble(), Utils.getLongValue("freeTrialCountdownStartTime").toDouble(), 60_000.0)
        assertEquals((now + day).toDouble(), Utils.getLongValue("realtimeTrackingTrialEnd").toDouble(), 60_000.0)
        assertNotNull(read("usersTrialInfo/$uid"))
        val delays = tags.map { tag ->
            workManager.workDatabase.workSpecDao().getWorkSpec(workManager.getWorkInfosByTag(tag).get().single().id.toString()).initialDelay
        }
        assertEquals(listOf(21 * day, 18 * day, 7 * day, TimeUnit.MINUTES.toMillis(6)), delays)
    }

    /**
     * Runs reminders out of schedule order and checks the title, text and tap target of each; the
     * expired one carries changeTrialScreenData. Once an FCM message marks the user premium, the
     * 3-days reminder posts nothing.
     */
    @Test fun j4_trialRemindersForFreeUsersOnly() {
        UserValidation.setTrialScreen(app, TestSupport.signUp("Ann"))
        AreaIJSupport.runWork("notificationWork21days")
        var shown = trialNotification()
        assertEquals(app.getString(R.string.welcome), shown.extras.getString("android.title"))
        assertEquals(app.getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 21), shown.extras.getString("android.text"))
        assertEquals(StartLimitedTrial::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
        assertTrue(Utils.getBoolFromPrefs("shownFreeTrialScreen"))
        AreaIJSupport.runWork("notificationWork14days")
        shown = trialNotification()
        assertEquals(app.getString(R.string.upgrade_subscription), shown.extras.getString("android.title"))
        assertEquals(app.getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 14), shown.extras.getString("android.text"))
        assertEquals(PremiumPurchases::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
        AreaIJSupport.runWork("notificationWork0days")
        val tap = shadowOf(trialNotification().contentIntent).savedIntent
        assertEquals(app.getString(R.string.trial_expired), trialNotification().extras.getString("android.title"))
        assertTrue(tap.component?.className == StartLimitedTrial::class.java.name && tap.getBooleanExtra("changeTrialScreenData", false))
        // Clearing the shade makes a later null mean the reminder posted nothing.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        fcm("markPremium" to "true")
        AreaIJSupport.runWork("notificationWork3days")
        assertNull(trialNotification())
    }

    /**
     * The trial screen opens only after setTrialScreen and only once, recorded in
     * shownFreeTrialScreen; resetting that flag does not reopen it for a premium user.
     */
    @Test fun j5_trialScreenShownOnceToFreeUsers() {
        val uid = TestSupport.signUp("Ann")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserValidation.showTrialScreen(host)
        assertNull(next(host))
        UserValidation.setTrialScreen(app, uid)
        UserValidation.showTrialScreen(host)
        assertEquals(StartLimitedTrial::class.java.name, next(host).component?.className)
        assertTrue(Utils.getBoolFromPrefs("shownFreeTrialScreen"))
        UserValidation.showTrialScreen(host)
        assertNull(next(host))
        Utils.putValue("shownFreeTrialScreen", false)
        Utils.markPremium("true")
        UserValidation.showTrialScreen(host)
        assertNull(next(host))
    }

    /**
     * Removing the trial clears both flags, zeroes the countdown end and cancels all four
     * reminders; with the countdown at 0, trialEnded reports false.
     */
    @Test fun j6_clearTrialSettingsCancelsReminders() {
        UserValidation.setTrialScreen(app, TestSupport.signUp("Ann"))
        UserValidation.removeTrialSetting(app)
        assertFalse(Utils.getBoolFromPrefs("start21dayCountdown") || Utils.showingFreeTrialScreen())
        assertEquals(0L, Utils.getLongValue("freeTrialCountdownStartTime"))
        for (tag in tags) assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosByTag(tag).get().single().state)
        assertFalse(UserValidation.trialEnded())
    }

    /**
     * Premium follows the record's expiry: a day ahead gives premium and sets the private prefs
     * flag keyed by Constants.subscribed plus uid; a day back or a deleted record removes it. With
     * no record, the FCM markPremium value alone switches it.
     */
    @Test fun j7_premiumFollowsOnlyRecordedSubscriptionOrFcmFlag() {
        AreaIJSupport.mainScreen("Ann")
        val uid = FirebaseAuth.getInstance().uid!!
        fun subscription(expiry: Long) = write("subscriptions/$uid", mapOf("userId" to uid,
            "purchaseTime" to mapOf("updateTimeStamp" to System.currentTimeMillis()), "expiryTime" to mapOf("updateTimeStamp" to expiry)))
        assertFalse(Utils.premiumUser())
        subscription(System.currentTimeMillis() + day)
        assertTrue(Utils.premiumUser())
        assertTrue(app.getSharedPreferences(Constants.privatePrefs, 0).getBoolean(Constants.subscribed + uid, false))
        subscription(System.currentTimeMillis() - day)
        assertFalse(Utils.premiumUser())
        subscription(System.currentTimeMillis() + day)
        write("subscriptions/$uid", null)
        assertFalse(Utils.premiumUser())
        fcm("markPremium" to "true")
        assertTrue(Utils.premiumUser())
        fcm("markPremium" to "false")
        assertFalse(Utils.premiumUser())
    }

    /**
     * The mail is wrapped in a chooser, so its subject is read from the chooser's EXTRA_INTENT;
     * the throttling node ends up as the string "0".
     */
    @Test fun j8_requestFreeAccess() {
        TestSupport.signUp("Ann")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserValidation.sendRequestEmail(host)
        idle()
        val mail = next(host).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Requesting free access", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("0", read(Constants.requestFreeAccessAfterThrottling))
    }

    /**
     * Once the listener is attached, the disable flag in prefs follows the news node: set while a
     * message is there, cleared when it is removed.
     */
    @Test fun j9_freeUserFlagMirrorsNewsNode() {
        TestSupport.ref("freeUsersSettings").addListenerForSingleValueEvent(FunctionalityOfFreeUsersListener())
        idle()
        assertFalse(Utils.getBoolFromPrefs(Constants.disableAllFunctionalityOfFreeUsers))
        write(Constants.newsReference, mapOf("message" to "Free features are paused"))
        assertTrue(Utils.getBoolFromPrefs(Constants.disableAllFunctionalityOfFreeUsers))
        write(Constants.newsReference, null)
        assertFalse(Utils.getBoolFromPrefs(Constants.disableAllFunctionalityOfFreeUsers))
    }

    /**
     * The started intents are compared in click order.
     */
    @Test fun j10_adminMenuOpensItsScreens() {
        val admin = start<AdminScreen>()
        admin.binding.seeSubscribers.performClick()
        admin.binding.giveFreeAccess.performClick()
        admin.binding.getUserInfo.performClick()
        assertEquals(listOf(SubscribersList::class.java.name, GiveFreeAccess::class.java.name, UserInfoForAdmin::class.java.name),
            AreaIJSupport.started(admin).map { it.component?.className })
    }

    /**
     * The row takes its order id from the stored purchase JSON and shows the ack view for this
     * unacknowledged purchase. A uid search swaps the list for a single-item view, which keeps the
     * searched record when another changes. Deleting after the confirm dialog removes only that
     * uid.
     */
    @Test fun j11_subscribersListSearchAndDelete() {
        TestSupport.signUp("Admin")
        fun record(uid: String, name: String, json: String?) = write("subscriptions/$uid", mapOf("userId" to uid, "userName" to name,
            "purchaseTime" to mapOf("updateTimeStamp" to 1_600_000_000_000L), "originalJson" to json))
        record("u1", "Bob", """{"orderId":"GPA.1","purchaseTime":1600000000000,"purchaseToken":"t1","acknowledged":false}""")
        record("u2", "Cy", null)
        val screen = start<SubscribersList>()
        assertEquals(2, screen.listView.adapter.count)
        val row = screen.listView.adapter.getView(0, null, screen.listView)
        assertEquals("Bob" to "GPA.1", row.findViewById<TextView>(R.id.name).text.toString() to row.findViewById<TextView>(R.id.orderid).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ack).visibility)
        search(screen.binding.searchUid, "u1")
        val single = screen.binding.singleItem
        assertEquals(View.VISIBLE to View.GONE, single.visibility to screen.binding.listView.visibility)
        search(screen.binding.searchUid, "u2")
        assertEquals("Cy" to "", single.findViewById<TextView>(R.id.name).text.toString() to single.findViewById<TextView>(R.id.orderid).text.toString())
        record("u1", "Bob2", null)
        assertEquals("Cy", single.findViewById<TextView>(R.id.name).text.toString())
        single.findViewById<View>(R.id.delete).performClick()
        AreaIJSupport.clickDialogButton()
        assertNull(read("subscriptions/u2"))
        assertNotNull(read("subscriptions/u1"))
    }

    /**
     * A uid fills the user, owned-groups and location JSON views, a circle id fills the member
     * list, and a timestamp five minutes back renders as relative text.
     */
    @Test fun j12_userLookup() {
        TestSupport.signUp("Admin")
        write("UsersInfo/u1/name", "Bob")
        write("groupsOwnedByUsers/u1/c1/groupName", "Home")
        TestSupport.member("c1", "u1", "Bob", 1.5, 2.5)
        val screen = start<UserInfoForAdmin>()
        search(screen.binding.enterUID, "u1")
        assertTrue(screen.binding.userInfoJSON.text.contains("\"Bob\""))
        assertTrue(screen.binding.groupsOwnedJSON.text.contains("\"Home\""))
        assertTrue(screen.binding.userLocationJSON.text.contains("1.5"))
        search(screen.binding.circleId, "c1")
        assertTrue(screen.binding.populateMemberListJSON.text.contains("u1"))
        search(screen.binding.timeStamp, (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)).toString())
        assertEquals("5 minutes ago", screen.binding.time.text.toString())
    }

    /**
     * Empty and non-numeric timestamps both leave the time text blank instead of failing.
     */
    @Test fun j12_userLookupTimestampNotANumber() {
        TestSupport.signUp("Admin")
        val screen = start<UserInfoForAdmin>()
        search(screen.binding.timeStamp, "")
        search(screen.binding.timeStamp, "yesterday")
        assertEquals("", screen.binding.time.text.toString())
    }

    /**
     * A tap on a user without free access writes a record expiring about 365 days ahead with
     * packType freeAccess. After relayout the row reports it as given, and a second tap deletes
     * the record.
     */
    @Test fun j13_giveAndTakeBackFreeAccess() {
        TestSupport.signUp("Admin")
        write("UsersInfo/u1/name", "Bob")
        val screen = start<GiveFreeAccess>()
        search(screen.binding.searchUid, "u1")
        layOut(screen.binding.listView)
        fun row() = screen.binding.listView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Bob", row().findViewById<TextView>(android.R.id.text1).text.toString())
        assertEquals(app.getString(R.string.free_access_not_given, "u1"), row().findViewById<TextView>(android.R.id.text2).text.toString())
        row().performClick()
        idle()
        val expiry = (read("subscriptions/u1/expiryTime/updateTimeStamp") as Number).toLong()
        assertEquals((System.currentTimeMillis() + 365 * day).toDouble(), expiry.toDouble(), 60_000.0)
        assertEquals("freeAccess", read("subscriptions/u1/packType"))
        layOut(screen.binding.listView)
        assertEquals(app.getString(R.string.free_access_given, "u1"), row().findViewById<TextView>(android.R.id.text2).text.toString())
        row().performClick()
        idle()
        assertNull(read("subscriptions/u1"))
    }
}
