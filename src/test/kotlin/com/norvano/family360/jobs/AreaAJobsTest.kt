/*
 * Drives the app's first-run and account jobs end to end under Robolectric. The flow covers
 * process start, splash routing, intro and language choice, sign-up and sign-in, account setup
 * with location permission, creating or joining a circle, notices, trial expiry and pushed links.
 * Screens are launched with start, and the launches they make are read back with startedClass or
 * started. Database paths are written with write and checked with read. Within a test, each launch
 * reads the preferences and records that earlier steps stored, so the order of steps decides every
 * route.
 */
package com.norvano.family360.jobs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.libraries.places.api.Places
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.mukesh.OtpView
import com.norvano.family360.ApplicationClass
import com.norvano.family360.AreaASupport.find
import com.norvano.family360.AreaASupport.start
import com.norvano.family360.AreaASupport.started
import com.norvano.family360.AreaASupport.startedClass
import com.norvano.family360.AreaASupport.subscribed
import com.norvano.family360.AreaASupport.text
import com.norvano.family360.TestSupport.initWorkManager
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.TestSupport.circle
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.signUp
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.*
import com.norvano.family360.dataModels.ModelLatestVersion
import com.norvano.family360.other.Constants
import com.norvano.family360.other.SliderIntro.PreferenceManager
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.GpsService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AreaAJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    /**
     * Makes UserValidation.trialEnded see an ended trial. It turns the trial-screen flag on and
     * stores the trial end ago ms in the past. The default of two days is beyond the one-day grace
     * that trialEndedRule checks. A negative ago puts the end in the future.
     */
    private fun endTrial(ago: Long = 2 * day) {
        Utils.putValue("showFreeTrialStartScreen", true)
        Utils.putLongValue("freeTrialCountdownStartTime", System.currentTimeMillis() - ago)
    }

    /**
     * Signs up and stores the account's name under UsersInfo. Without that name, MainActivity
     * sends the user to ReceivedUserInfo and closes (a7 shows this). So tests that need the main
     * screen to stay open use this helper.
     */
    private fun signedInWithInfo(name: String) = signUp(name).also { write("UsersInfo/$it/name", name) }

    /**
     * Before any screen opens, the application object must be the process-wide instance and
     * context, Firebase must be bound to it, and Places must be initialised.
     */
    @Test fun a1_processStart() {
        assertSame(app, ApplicationClass.getInstance())
        assertSame(app, ApplicationClass.getAppContext())
        assertSame(app, FirebaseApp.getInstance().applicationContext)
        assertTrue(Places.isInitialized())
    }

    /**
     * After sign-in, MainActivity subscribes to messaging topics for the user, each circle, the
     * audience groups, the device maker in lower case and the running version code. It also caches
     * circle membership offline under a key that ends in the uid.
     */
    @Test fun a2_baseSetupAfterSignIn() {
        val me = signedInWithInfo("Ann")
        circle("c1", "Home", "123456", me)
        // Cleared first, so the later check proves that MainActivity set the uid, not the sign-up
        // helper.
        Constants.uid = null
        start(MainActivity::class.java)
        assertEquals(me, Constants.uid)
        for (topic in listOf(me, "c1", "all", "free", Build.MANUFACTURER.lowercase(), Utils.currentVersionCode().toString()))
            assertTrue(topic, subscribed(topic))
        // Without a subscription record the user is on the free topic and never on premium.
        assertFalse(subscribed("premium"))
        assertEquals(setOf("c1"), Utils.getPrefs().getStringSet("isAMemberOfCirclesListOffline$me", null))
    }

    /**
     * Each step only adds preferences, so the routes below form a priority chain that must be
     * traced in this order.
     */
    @Test fun a3_splashRouting() {
        // Splash always finishes itself and hands on one intent; route returns that intent.
        fun route() = start(SplashActivity::class.java).let { assertTrue(it.isFinishing); shadowOf(it).nextStartedActivity }
        assertEquals(IntroActivity::class.java.name, route().component!!.className)
        PreferenceManager(app).isFirstTimeLaunch = false
        assertEquals(MainActivity::class.java.name, route().component!!.className)
        // The skin flag alone is not enough. With a stored latest version below the running one
        // (current minus one), splash still goes to MainActivity. Only an equal code routes to
        // TempScreen.
        Utils.putValue("skinMainActivity", true)
        Utils.putIntValue("latestVersionCode", Utils.currentVersionCode() - 1)
        assertEquals(MainActivity::class.java.name, route().component!!.className)
        Utils.putIntValue("latestVersionCode", Utils.currentVersionCode())
        assertEquals(TempScreen::class.java.name, route().component!!.className)
        // The skin flag and the version are still set, yet an ended trial takes priority over
        // TempScreen. The intent also asks the trial screen to change its texts.
        endTrial()
        val trial = route()
        assertEquals(StartLimitedTrial::class.java.name, trial.component!!.className)
        assertTrue(trial.getBooleanExtra("changeTrialScreenData", false))
    }

    @Test fun a4_introOnFirstLaunch() {
        // Launched with the intent that splash produced on first launch, the same way a user
        // reaches it.
        val intro = start(IntroActivity::class.java, shadowOf(start(SplashActivity::class.java)).nextStartedActivity)
        val root = intro.window.decorView
        text(root, "NEXT")!!.performClick()
        text(root, "NEXT")!!.performClick()
        // Lets posted pager work finish before the last page's DONE button is looked up.
        idle()
        text(root, "DONE")!!.performClick()
        assertEquals(LoginActivity::class.java.name, startedClass(intro))
        assertTrue(intro.isFinishing)
        // Finishing the intro clears the first-launch flag. The second start below relies on that.
        assertFalse(PreferenceManager(app).isFirstTimeLaunch)
        // With the flag clear the intro hands on to sign-in at once.
        val again = start(IntroActivity::class.java)
        assertEquals(LoginActivity::class.java.name, startedClass(again))
        assertTrue(again.isFinishing)
    }

    /**
     * The language dialog opens together with the intro. Picking index 1 stores the choice in four
     * preferences, one of them the locale code, and the intro then relaunches itself and finishes.
     */
    @Test fun a5_introLanguage() {
        val intro = start(IntroActivity::class.java)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        shadowOf(dialog).clickOnItem(1)
        assertTrue(Utils.getBoolFromPrefs("ShownLanguage"))
        assertEquals(Utils.languagesList[1], Utils.getStringValue("currentLanguage", null))
        assertEquals("fr", Utils.getStringValue("locale", null))
        assertEquals(1, Utils.getPrefs().getInt("languageIndex", 0))
        assertEquals(IntroActivity::class.java.name, startedClass(intro))
        assertTrue(intro.isFinishing)
        // A later start shows no new dialog because ShownLanguage is now set, so the latest dialog
        // is still the old one.
        start(IntroActivity::class.java)
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test fun a6_login() {
        // Fills the three fields, presses the given button and runs posted work so that the auth
        // result is handled before any assertion.
        fun login(button: Int, email: String, password: String, name: String = "") = start(LoginActivity::class.java).also {
            it.findViewById<EditText>(R.id.userName).setText(name)
            it.findViewById<EditText>(R.id.userEmail).setText(email)
            it.findViewById<EditText>(R.id.userPassword).setText(password)
            it.findViewById<View>(button).performClick()
            idle()
        }
        // A two-letter name is rejected before any account is made, so nobody is signed in
        // afterwards.
        val nameless = login(R.id.createAccount, "ann@example.com", "secret1", "An")
        assertEquals(app.getString(R.string.enter_proper_name), nameless.findViewById<EditText>(R.id.userName).error)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val new = login(R.id.createAccount, "ann@example.com", "secret1", "Ann Kowalski")
        val setup = shadowOf(new).nextStartedActivity
        assertEquals(ReceivedUserInfo::class.java.name, setup.component!!.className)
        assertTrue(new.isFinishing)
        // The uid exists because creating the account also signed the user in.
        val uid = FirebaseAuth.getInstance().uid!!
        // ReceivedUserInfo writes the account once a fix is stored.
        initWorkManager()
        // A stored longitude counts as an existing fix, so ReceivedUserInfo can write the account
        // without waiting for GPS.
        Utils.getPrefs().edit().putString(Constants.longitude, "13.4").apply()
        val received = Robolectric.buildActivity(ReceivedUserInfo::class.java, setup).setup().get()
        // Four seconds of main-looper time let the screen's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("Ann Kowalski", read("UsersInfo/$uid/name"))
        assertEquals(CreateOrJoinCircle::class.java.name, startedClass(received))
        FirebaseAuth.getInstance().signOut()
        // A wrong password keeps the login screen open, starts nothing and shows a toast.
        val wrong = login(R.id.signIn, "ann@example.com", "wrong11")
        assertNull(startedClass(wrong))
        assertFalse(wrong.isFinishing)
        assertNotNull(ShadowToast.getTextOfLatestToast())
        val known = login(R.id.signIn, "ann@example.com", "secret1")
        val next = shadowOf(known).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The read defaults to true, so passing means the extra is present and false for a
        // returning user.
        assertFalse(next.getBooleanExtra(Constants.isANewUser, true))
    }

    /**
     * MainActivity checks sign-in first and the account name second. A signed-out user goes to
     * login, and a signed-in user with no name goes to ReceivedUserInfo; in both cases the screen
     * finishes. Only a named account keeps the screen open and sets Constants.uid.
     */
    @Test fun a7_mainSignInGate() {
        val signedOut = start(MainActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started(signedOut).first().component!!.className)
        assertTrue(signedOut.isFinishing)
        val me = signUp("Ann")
        val unset = start(MainActivity::class.java)
        assertTrue(started(unset).any { it.component?.className == ReceivedUserInfo::class.java.name })
        assertTrue(unset.isFinishing)
        write("UsersInfo/$me/name", "Ann")
        Constants.uid = null
        val main = start(MainActivity::class.java)
        assertEquals(me, Constants.uid)
        assertFalse(main.isFinishing)
    }

    /**
     * A stored latest version one above the running code makes MainActivity show the update
     * dialog. The news node appears as a banner on the same screen.
     */
    @Test fun a8_updateAndNews() {
        val me = signedInWithInfo("Ann")
        circle("c1", "Home", "123456", me)
        write("latestVersion", ModelLatestVersion(Utils.currentVersionCode() + 1L, false, 0, false))
        write(Constants.newsReference, mapOf("message" to "We moved", "link" to "https://example.com/news"))
        val main = start(MainActivity::class.java)
        // Drains earlier launches, so the next started activity is the one opened by the dialog's
        // button.
        started(main)
        assertTrue(text(main.window.decorView, "We moved") != null)
        val update = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(update.isShowing)
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The opened address carries the app's package id.
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().contains("id=com.norvano.family360"))
    }

    @Test fun a9_accountSetup() {
        val me = signUp("Ann")
        initWorkManager()
        val setup = start(ReceivedUserInfo::class.java)
        // The first thing setup does is ask for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(setup).lastRequestedPermission.requestedPermissions[0])
        assertTrue(Utils.getBoolFromPrefs("start21dayCountdown"))
        // The stored value is the trial's end, more than 20 days ahead, even though the key names
        // a start time.
        assertTrue(Utils.getLongValue("freeTrialCountdownStartTime") > System.currentTimeMillis() + 20 * day)
        assertNotNull(read("usersTrialInfo/$me"))
        // The user grants the permission with GPS on; GpsService stores the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis() })
        // Request code 1 with a grant, delivered the way the platform would. With GPS on, the
        // screen answers by starting GpsService.
        setup.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val gps = shadowOf(setup).nextStartedService
        assertEquals(GpsService::class.java.name, gps.component!!.className)
        // Robolectric only records a service start, so the service is created and run by hand. It
        // reads the fix simulated above.
        Robolectric.buildService(GpsService::class.java, gps).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("Ann", read("UsersInfo/$me/name"))
        assertEquals("ann@example.com", read("UsersInfo/$me/email"))
        // The updated-users entry for the new account is the string zero.
        assertEquals("0", read("${Constants.updatedUsersList}/$me"))
        assertTrue(subscribed(me))
        // Exactly one launch, to CreateOrJoinCircle, after which the setup screen closes.
        assertEquals(listOf(CreateOrJoinCircle::class.java.name), started(setup).mapNotNull { it.component?.className })
        assertTrue(setup.isFinishing)
    }

    /**
     * Ten seconds of looper time is more than twice the four used elsewhere, and a fix is already
     * stored. Even so, the account step launches CreateOrJoinCircle only once while the screen
     * stays open.
     */
    @Test fun a9_accountWrittenOnceWhileScreenStaysOpen() {
        signUp("Ann")
        initWorkManager()
        Utils.getPrefs().edit().putString(Constants.longitude, "13.4").apply()
        val setup = start(ReceivedUserInfo::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(CreateOrJoinCircle::class.java.name), started(setup).mapNotNull { it.component?.className })
    }

    @Test fun a10_newsBannerDuringSetup() {
        write(Constants.newsReference, mapOf("message" to "We moved", "link" to "https://example.com/news"))
        signUp("Ann")
        initWorkManager()
        val setup = start(ReceivedUserInfo::class.java)
        assertNotNull(text(setup.window.decorView, "We moved"))
        // The banner's More button opens the news link from the same node.
        text(setup.window.decorView, "More")!!.performClick()
        assertEquals("https://example.com/news", shadowOf(setup).nextStartedActivity.data.toString())
    }

    @Test fun a11_locationSettingsFromSetup() {
        signUp("Ann")
        initWorkManager()
        val setup = start(ReceivedUserInfo::class.java)
        // The settings prompt opens the location source settings for a result.
        setup.findViewById<View>(R.id.prompt_location_settings).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setup).nextStartedActivityForResult.intent.action)
    }

    @Test fun a11_locationTurnedOnInSettingsStartsGps() {
        signUp("Ann")
        initWorkManager()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val setup = start(ReceivedUserInfo::class.java)
        // Both providers are off, so nothing is started even though permission is granted.
        assertNull(shadowOf(setup).nextStartedService)
        setup.findViewById<View>(R.id.prompt_location_settings).performClick()
        // Skips other for-result launches until the one with request code 0. The sequence ends at
        // the first null, so first throws if no launch matches.
        val settings = generateSequence { shadowOf(setup).nextStartedActivityForResult }.first { it.requestCode == 0 }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A cancelled result still starts GpsService: the screen checks the providers itself, and
        // GPS is now on.
        shadowOf(setup).callOnActivityResult(settings.requestCode, android.app.Activity.RESULT_CANCELED, null)
        assertEquals(GpsService::class.java.name, shadowOf(setup).nextStartedService?.component?.className)
    }

    @Test fun a12_createOrJoin() {
        val create = start(CreateOrJoinCircle::class.java)
        fun name(n: String) {
            create.findViewById<View>(R.id.createCircle).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (find(dialog.window!!.decorView) { it is EditText } as EditText).setText(n)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // A two-letter circle name is refused with a toast and starts nothing.
        name("Ho")
        assertEquals(create.getString(R.string.enter_proper_name), ShadowToast.getTextOfLatestToast())
        assertNull(startedClass(create))
        name("Home")
        val next = shadowOf(create).nextStartedActivity
        assertEquals(newCircleSetup::class.java.name, next.component!!.className)
        assertEquals("Home", next.getStringExtra("circleName"))
        val join = start(CreateOrJoinCircle::class.java)
        // Filling all six digits is enough. No button is pressed before JoinCircle opens with the
        // code as shared text.
        join.findViewById<OtpView>(R.id.otp).setText("123456")
        val share = shadowOf(join).nextStartedActivity
        assertEquals(JoinCircle::class.java.name, share.component!!.className)
        assertEquals("123456", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun a13_importantNotice() {
        write("importantNotice", mapOf("text" to "Heads up", "subText" to "Please read", "actionText" to "Got it",
            "action" to "oneTimeInfo", "skippable" to false))
        PreferenceManager(app).isFirstTimeLaunch = false
        Utils.putValue("skinMainActivity", true)
        Utils.putIntValue("latestVersionCode", Utils.currentVersionCode())
        // Reached from splash, which routes to TempScreen because the skin flag is on and the
        // stored version matches the running one.
        val notice = start(TempScreen::class.java, shadowOf(start(SplashActivity::class.java)).nextStartedActivity)
        assertEquals("Heads up", notice.findViewById<TextView>(R.id.heading).text.toString())
        // A notice with skippable false hides the skip button.
        assertFalse(notice.findViewById<View>(R.id.skip).isShown)
        notice.findViewById<View>(R.id.action).performClick()
        assertEquals(MainActivity::class.java.name, startedClass(notice))
        // The read defaults to true, so this proves the action stored the flag as cleared. Per a3,
        // splash then no longer routes to TempScreen.
        assertFalse(Utils.getBoolFromPrefs("skinMainActivity", true))
        write("importantNotice", mapOf("text" to "New", "subText" to "<b>Bold</b>", "richContent" to true,
            "action" to "openUrl", "link" to "https://example.com/notice", "skippable" to true))
        val link = start(TempScreen::class.java)
        // With richContent set, the sub text is rendered as HTML, so only the tag's inner text
        // shows.
        assertEquals("Bold", link.findViewById<TextView>(R.id.subtext).text.toString())
        link.findViewById<View>(R.id.action).performClick()
        assertEquals("https://example.com/notice", shadowOf(link).nextStartedActivity.data.toString())
        // Set again so that the skip path can be shown to clear it as well.
        Utils.putValue("skinMainActivity", true)
        link.findViewById<View>(R.id.skip).performClick()
        assertEquals(MainActivity::class.java.name, startedClass(link))
        assertFalse(Utils.getBoolFromPrefs("skinMainActivity", true))
    }

    @Test fun a14_trialEndedScreen() {
        signedInWithInfo("Ann")
        endTrial()
        val main = start(MainActivity::class.java)
        // The trial check in MainActivity launches the trial screen exactly once and closes the
        // main screen.
        val trial = started(main).single { it.component?.className == StartLimitedTrial::class.java.name }
        assertTrue(main.isFinishing)
        val screen = start(StartLimitedTrial::class.java, trial)
        assertEquals(screen.getString(R.string.trial_expired), screen.findViewById<TextView>(R.id.heading).text.toString())
        // The premium button opens purchases.
        screen.findViewById<View>(R.id.getPremium).performClick()
        assertEquals(PremiumPurchases::class.java.name, startedClass(screen))
        val later = start(StartLimitedTrial::class.java, trial)
        // Later only closes the screen: nothing is started, and the trial stays ended.
        later.findViewById<View>(R.id.later).performClick()
        assertTrue(later.isFinishing)
        assertNull(startedClass(later))
        assertTrue(UserValidation.trialEnded())
    }

    @Test fun a15_pushedWebLink() {
        val browsing = start(BrowsingActivity::class.java, Intent(app, BrowsingActivity::class.java).putExtra("link", "https://example.com/a"))
        val tab = shadowOf(browsing).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://example.com/a", tab.data.toString())
        // Leaving the browsing screen returns to MainActivity and closes it; the link itself
        // already opened in an external view intent.
        browsing.onBackPressed()
        assertEquals(MainActivity::class.java.name, startedClass(browsing))
        assertTrue(browsing.isFinishing)
    }

    /** Ended only a full day after the stored end, only while the trial screen is on, never with the grace flag. */
    @Test fun trialEndedRule() {
        // The end is two days past, but the trial-screen flag is unset, so the trial is not ended.
        Utils.putLongValue("freeTrialCountdownStartTime", System.currentTimeMillis() - 2 * day)
        assertFalse(UserValidation.trialEnded())
        // The end lies one day in the future.
        endTrial(ago = -day)
        assertFalse(UserValidation.trialEnded())
        // Half a day past the end is still inside the grace day.
        endTrial(ago = day / 2)
        assertFalse(UserValidation.trialEnded())
        // One minute beyond a full day past the end: the trial is ended.
        endTrial(ago = day + 60_000)
        assertTrue(UserValidation.trialEnded())
        // The grace flag overrides the rule, even with the same end time.
        Utils.putValue("freeFraceGiven", true)
        assertFalse(UserValidation.trialEnded())
    }
}
