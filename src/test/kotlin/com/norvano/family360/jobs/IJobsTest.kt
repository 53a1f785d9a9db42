/*
 * Robolectric tests that drive the app's settings, map display, profile editing, child sign-in,
 * location permission and battery-optimization screens as a user would. Most tests sign up a user
 * through TestSupport, start an activity with the start helper, click its views, and then assert
 * on shared preferences, the next started intent, the database read through TestSupport, the
 * FirebaseAuth user or WorkManager state. The start helper runs the full activity lifecycle and
 * then calls idle, so posted work and listeners finish before any assertion. A test WorkManager is
 * installed before each test and its delegate is cleared afterwards, which keeps queued work
 * inside one test.
 */
package com.norvano.family360.jobs

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings as AndroidSettings
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.AreaIJSupport
import com.norvano.family360.AreaIJSupport.clickDialogButton
import com.norvano.family360.AreaIJSupport.started
import com.norvano.family360.BuildConfig
import com.norvano.family360.R
import com.norvano.family360.Screens
import com.norvano.family360.TestSupport
import com.norvano.family360.TestSupport.idle
import com.norvano.family360.TestSupport.read
import com.norvano.family360.TestSupport.write
import com.norvano.family360.activities.*
import com.norvano.family360.necessarySettings.DBOService
import com.norvano.family360.necessarySettings.RLPService
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.NotifyWorker
import com.soundcloud.android.crop.Crop
import com.soundcloud.android.crop.CropImageActivity
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Running under the Robolectric runner provides framework classes, shadows and an application
 * object in the JVM, so activities, dialogs, services and notifications can be inspected directly.
 */
@RunWith(RobolectricTestRunner::class)
class IJobsTest {
    /**
     * A getter rather than a stored value, so each access reads the application that Robolectric
     * created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * WorkManager must be ready before any screen or sign-out path calls WorkManager.getInstance,
     * as i8 does when it enqueues and then expects cancellation.
     */
    @Before fun setUp() {
        TestSupport.initWorkManager()
    }

    /**
     * Clearing the delegate after each test keeps one test's WorkManager instance and queued work
     * from reaching the next test.
     */
    @After fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * The reified T lets one helper build any activity. The intent's class is overwritten with T,
     * so an intent popped by next() can be passed in unchanged and an empty Intent also works.
     * setup() runs the lifecycle through resume, and idle() then drains work that the screen
     * posted.
     */
    private inline fun <reified T : Activity> start(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get().also { idle() }

    /**
     * Sign-up runs before the screen starts, so the screen sees a current user. The uid that
     * signUp returns is discarded here.
     */
    private fun settings(): Settings = TestSupport.signUp("Ann").let { start() }

    /**
     * Clicks a row in the most recent AlertDialog list by its position, then idles so the
     * handler's preference writes and label updates are visible. For example, pick(1) in i4
     * selects the second row, which the test expects to store metric.
     */
    private fun pick(item: Int) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idle()
    }

    /**
     * Pops the next started intent. Each call consumes one intent, so a later call returns the
     * following intent, or null when none remain, which i13_childSignInFailures checks with
     * assertNull.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Joins every visible text under the decor view so a test can look for a message without
     * knowing which view displays it.
     */
    private fun texts(activity: Activity) = Screens.visibleTexts(activity.window.decorView).joinToString()

    /**
     * Sets the PowerManager shadow to report that this package ignores battery optimizations, the
     * state that the reminder check and the help screens read.
     */
    private fun exempt() = shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)

    /**
     * Selecting the menu item only records an intent, so the settings screen is started by hand
     * from it. The version label is built as v, the version name, a comma and the version code:
     * name 1.2 with code 5 would read "v1.2, 5".
     */
    @Test fun i1_settingsFromMainNavigationShowsVersion() {
        val (main, _) = AreaIJSupport.mainScreen("Ann")
        main.onNavigationItemSelected(main.binding.navView.menu.findItem(R.id.nav_settings))
        val settings = start<Settings>(next(main))
        assertEquals("v${BuildConfig.VERSION_NAME}, ${BuildConfig.VERSION_CODE}", settings.binding.version.text.toString())
        settings.binding.updateFrequency.performClick()
        assertEquals(UpdateFrequency::class.java.name, next(settings).component?.className)
    }

    /**
     * Row 0 of the notification dialog turns the preference on, and the status label switches to
     * the matching resource string.
     */
    @Test fun i2_workInProgressNotificationChoice() {
        val settings = settings()
        settings.binding.displayNotification.performClick()
        pick(0)
        assertTrue(Utils.getBoolFromPrefs("showWorkInProgressNotification"))
        assertEquals(settings.getString(R.string.yes_show_work_in_progress), settings.binding.notificationShowStatus.text.toString())
    }

    /**
     * As in i2, row 0 turns the preference on. Here the label is compared with the literal Yes
     * instead of a resource string.
     */
    @Test fun i3_fullScreenAlertsChoice() {
        val settings = settings()
        settings.binding.fullScreenNotification.performClick()
        pick(0)
        assertTrue(Utils.getBoolFromPrefs("showFullScreenNotification"))
        assertEquals("Yes", settings.binding.fullScreenNotificationStatus.text.toString())
    }

    /**
     * Row 1 of the units dialog stores metric, and the value label shows the metric string.
     */
    @Test fun i4_units() {
        val settings = settings()
        settings.binding.unitChangeBox.performClick()
        pick(1)
        assertEquals("metric", Utils.getUnit())
        assertEquals(settings.getString(R.string.metric_units), settings.binding.unitValue.text.toString())
    }

    /**
     * Row 1 of the language list writes four related preferences, all taken from index 1 of
     * Utils.languagesList, and applies the locale to the screen's resources before restarting the
     * main screen.
     */
    @Test fun i5_languageRestartsMainScreenInNewTask() {
        val settings = settings()
        settings.binding.language.performClick()
        pick(1)
        assertEquals("fr", Utils.getStringValue("locale", null))
        assertEquals(Utils.languagesList[1], Utils.getStringValue("currentLanguage", null))
        assertEquals(1, Utils.getIntValue("languageIndex", 0))
        assertTrue(Utils.getBoolFromPrefs("ShownLanguage"))
        assertEquals("fr", settings.resources.configuration.locale.language)
        val restart = next(settings)
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // Only the two task flags are masked and compared, so any other flags on the restart
        // intent do not fail the check. Together these flags drop the old back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(settings.isFinishing)
    }

    /**
     * Each click first shows an explanation dialog that clickDialogButton confirms. The default
     * Robolectric manufacturer routes to one help screen, and the same click after setManufacturer
     * routes to the other.
     */
    @Test fun i6_batteryHelpByManufacturer() {
        val settings = settings()
        settings.binding.batteryOptimization.performClick()
        clickDialogButton()
        assertEquals(SamsungSupport::class.java.name, next(settings).component?.className)
        ShadowBuild.setManufacturer("Xiaomi")
        settings.binding.batteryOptimization.performClick()
        clickDialogButton()
        assertEquals(XiaomiSupport::class.java.name, next(settings).component?.className)
    }

    /**
     * The share action starts a chooser for result with request code 999. Feeding back an
     * invitation id under the app-invite extra key makes the result handler log a Settings line
     * ending in that id.
     */
    @Test fun i7_inviteFriends() {
        val settings = settings()
        settings.binding.shareApp.performClick()
        val invite = shadowOf(settings).nextStartedActivityForResult
        assertEquals(999, invite.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, invite.intent.action)
        shadowOf(settings).receiveResult(invite.intent, Activity.RESULT_OK,
            Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", arrayOf("inv-1")))
        assertTrue(ShadowLog.getLogsForTag("Settings").any { it.msg.endsWith("sent invitation inv-1") })
    }

    /**
     * The one-day initial delay keeps the request waiting, so only the sign-out can move it to
     * CANCELLED.
     */
    @Test fun i8_signOutCancelsWorkAndStaysOnScreen() {
        val settings = settings()
        val work = OneTimeWorkRequest.Builder(NotifyWorker::class.java).setInitialDelay(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(app).enqueue(work)
        settings.binding.signOut.performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Sign-out resets both first-run flags to true but leaves the screen open.
        assertTrue(Utils.getBoolFromPrefs(Constants.isFirstOpening) && Utils.getBoolFromPrefs("newUser"))
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work.id).get().state)
        assertFalse(settings.isFinishing)
    }

    /**
     * Seeds a circle, a member entry, a contact number and a chat under the user's uid, so the
     * deletion has a node to clear under each root.
     */
    @Test fun i9_deleteAccountNullsUserNodes() {
        val settings = settings()
        val uid = FirebaseAuth.getInstance().uid!!
        TestSupport.circle("c1", "Home", "ABC123", uid)
        TestSupport.member("c1", uid, "Ann", 1.0, 2.0)
        write("contactsDictionary/$uid", "5550100")
        write("chats/$uid/x", "hi")
        settings.binding.deleteAccount.performClick()
        idle()
        // Each user node must read null after deletion, while circleInfo/c1 remains, so deletion
        // removes the user's own data and keeps shared circles.
        for (node in listOf("UsersInfo", "groupsOwnedByUsers", "users_location_info", "contactsDictionary", "chats"))
            assertNull(node, read("$node/$uid"))
        assertNotNull(read("circleInfo/c1"))
        assertEquals(LoginActivity::class.java.name, next(settings).component?.className)
        assertTrue(settings.isFinishing)
        // The old credentials no longer sign in once the account is gone.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1").isSuccessful)
    }

    /** Ann on the distance screen's map; choose(id) picks a radio button in its map-type dialog. */
    private fun mapTypeDialog(): Pair<GoogleMap, (Int) -> Unit> {
        // The map arrives through getMapAsync only after idle runs, so it is read after idle and
        // unwrapped with !!.
        TestSupport.signUp("Ann")
        val screen = start<AnywhereDistanceActivity>()
        var map: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // Each choose call reopens the map_type dialog, so every choice starts from a dialog
        // opened in the state left by the previous choice.
        return map!! to { id: Int ->
            screen.findViewById<View>(R.id.map_type).performClick()
            ShadowDialog.getLatestDialog().findViewById<RadioButton>(id).performClick()
            idle()
        }
    }

    /**
     * Three dialog choices set the map type, the traffic layer and the style. Each is saved to
     * preferences, and the type and traffic setting also apply to the live map.
     */
    @Test fun i10_mapDisplayPreferences() {
        val (map, choose) = mapTypeDialog()
        choose(R.id.hybrid)
        choose(R.id.yes)
        choose(R.id.dark)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, Utils.getPrefs().getInt(Constants.mapType, 487))
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertTrue(Utils.getPrefs().getBoolean("trafficLayer", false) && map.isTrafficEnabled)
        assertEquals("dark", Utils.getStringFromPrefs("mapStyle"))
        choose(R.id.auto)
        // The defaults are swapped between the reads, with 487 for hybrid and 0 here. A missing
        // key therefore satisfies neither assertion, and this read passes only if auto stores 487
        // itself.
        assertEquals(487, Utils.getPrefs().getInt(Constants.mapType, 0))
    }

    @Test fun i10_chosenMapTypeOutlivesCameraMoves() {
        val (map, choose) = mapTypeDialog()
        // Moves the camera to a fixed point at zoom z and idles, so the screen's camera listeners
        // run before the next assertion.
        fun zoom(z: Float) { map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(12.0, 77.0), z)); idle() }
        choose(R.id.normal)   // the dialog opened in auto: zooming out no longer turns normal into hybrid
        zoom(10f); zoom(8f)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
        choose(R.id.hybrid)   // the dialog opened in normal: a move no longer saves normal again
        zoom(9f)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, Utils.getPrefs().getInt(Constants.mapType, 487))
        choose(R.id.auto)     // nor does one opened in hybrid save hybrid over auto
        zoom(10f)
        assertEquals(487, Utils.getPrefs().getInt(Constants.mapType, 0))
    }

    /**
     * A two-letter name is rejected: the field shows an error and no contact number is written.
     */
    @Test fun i11_editNameAndContact() {
        val uid = TestSupport.signUp("Ann")
        val edit = start<EditUserInfo>()
        edit.binding.userName.setText("Al")
        edit.binding.submit.performClick()
        idle()
        assertNotNull(edit.binding.userName.error)
        assertNull(read("contactsDictionary/$uid"))
        // A longer name together with a number is accepted. The number is stored under the uid,
        // the display name is updated, and the next screen is the permission request with newUser
        // set.
        edit.binding.userName.setText("Annie")
        edit.binding.number.setText("5550100")
        edit.binding.submit.performClick()
        idle()
        assertEquals("5550100", read("contactsDictionary/$uid"))
        assertEquals("Annie", FirebaseAuth.getInstance().currentUser!!.displayName)
        val next = next(edit)
        assertEquals(RequestPermission::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("newUser", false))
    }

    /**
     * The shadow applies to this test only and is used when images are decoded during the pick and
     * crop steps.
     */
    @Config(shadows = [AreaIJSupport.FileImageDecoder::class])
    @Test fun i12_profilePhotoPickedCroppedUploaded() {
        // The flow runs through two result round trips: the pick request is answered with a PNG
        // written to the cache dir, and the screen then starts a crop activity. That activity is
        // run for real, and its result code and intent are fed back to the edit screen.
        val uid = TestSupport.signUp("Ann")
        val edit = start<EditUserInfo>()
        edit.binding.imageContainer.performClick()
        val pickRequest = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Crop.REQUEST_PICK, pickRequest.requestCode)
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(edit).receiveResult(pickRequest.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropRequest = shadowOf(edit).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, cropRequest.intent.component?.className)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup().get()
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
        // The upload is read back from the files-dir path
        // firebase-storage/Display_Pics/uid/dp.jpg. The test expects that file to be non-empty,
        // the user's photo URL to point at it, and the loading indicator to be hidden.
        val stored = File(app.filesDir, "firebase-storage/Display_Pics/$uid/dp.jpg")
        assertTrue(stored.length() > 0)
        assertEquals(Uri.fromFile(stored), FirebaseAuth.getInstance().currentUser!!.photoUrl)
        assertEquals(View.GONE, edit.binding.loadingImage.visibility)
    }

    /**
     * Reaches the child login from the signed-out login screen, checks the intent target on the
     * way, fills in both fields and submits. Returns the login screen so callers can inspect
     * toasts, field errors and the next intent.
     */
    private fun childLogin(email: String, password: String): ChildAccountLogin {
        val signedOut = start<LoginActivity>()
        signedOut.findViewById<View>(R.id.childAccount).performClick()
        val opened = next(signedOut)
        assertEquals(ChildAccountLogin::class.java.name, opened.component?.className)
        val login = start<ChildAccountLogin>(opened)
        login.binding.userEmail.setText(email)
        login.binding.userPassword.setText(password)
        login.binding.childAccountSetup.performClick()
        idle()
        return login
    }

    /**
     * Without location permissions, sign-in leads to the permission screen. getBooleanExtra
     * defaults to true here, so the assertion needs an explicit false for isANewUser.
     */
    @Test fun i13_childSignInByPermissions() {
        TestSupport.signUp("Kid")
        FirebaseAuth.getInstance().signOut()
        var login = childLogin("kid@example.com", "secret1")
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        var next = next(login)
        assertEquals(RequestPermission::class.java.name, next.component?.className)
        assertFalse(next.getBooleanExtra(Constants.isANewUser, true))
        assertTrue(Utils.getBoolFromPrefs("walkThroughCompleted") && login.isFinishing)
        FirebaseAuth.getInstance().signOut()
        // With fine and background location granted, the same sign-in goes straight to the main
        // screen with refreshMainScreen set.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        login = childLogin("kid@example.com", "secret1")
        next = next(login)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertFalse(next.getBooleanExtra(Constants.isANewUser, true))
        assertTrue(next.getBooleanExtra(Constants.refreshMainScreen, false))
    }

    /**
     * Each failing case is a separate login screen. An empty email or an empty password shows a
     * toast, while a malformed email sets the field error.
     */
    @Test fun i13_childSignInFailures() {
        TestSupport.signUp("Kid")
        FirebaseAuth.getInstance().signOut()
        childLogin("", "x")
        assertEquals(app.getString(R.string.you_must_enter_email), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.enter_proper_email), childLogin("kid@", "x").binding.userEmail.error)
        childLogin("kid@example.com", "")
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast())
        // A wrong password surfaces the auth error text as a toast, leaves no user signed in,
        // starts nothing and keeps the screen open.
        val wrong = childLogin("kid@example.com", "wrong-password")
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(next(wrong))
        assertFalse(wrong.isFinishing)
    }

    /**
     * No user is signed up beforehand, so sign-up starts from a signed-out state. The new account
     * carries the entered email and name, and setup hands off to ReceivedUserInfo and finishes.
     */
    @Test fun i14_childSignUpFromChildLogin() {
        val login = start<ChildAccountLogin>()
        login.binding.signUp.performClick()
        val setup = start<ChildAccountSetup>(next(login))
        setup.binding.userName.setText("Kiddo")
        setup.binding.userEmail.setText("kiddo@example.com")
        setup.binding.userPassword.setText("secret1")
        setup.binding.childAccountSignUp.performClick()
        idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("kiddo@example.com" to "Kiddo", user.email to user.displayName)
        assertEquals(ReceivedUserInfo::class.java.name, next(setup).component?.className)
        assertTrue(setup.isFinishing)
    }

    /**
     * With an empty email field, forgot-password asks for an email. With an email filled in, it
     * shows a confirmation dialog.
     */
    @Test fun i15_resetPassword() {
        TestSupport.signUp("Kid")
        FirebaseAuth.getInstance().signOut()
        val login = start<ChildAccountLogin>()
        login.binding.forgotPassword.performClick()
        assertEquals(app.getString(R.string.enter_email_), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.head).text.toString())
        login.binding.userEmail.setText("kid@example.com")
        login.binding.forgotPassword.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.reset_password), dialog.findViewById<TextView>(R.id.head).text.toString())
        assertEquals(app.getString(R.string.send_reset_email), dialog.findViewById<TextView>(R.id.text).text.toString())
        // Confirming for a known account shows the sent message. An unknown address shows the
        // error message instead.
        clickDialogButton()
        assertTrue(texts(login).contains(app.getString(R.string.email_reset_sent)))
        login.binding.userEmail.setText("nobody@example.com")
        login.binding.forgotPassword.performClick()
        clickDialogButton()
        assertTrue(texts(login).contains(app.getString(R.string.errors_occurred)))
    }

    /**
     * The first request asks only for fine location. A result of -1 instead of PERMISSION_GRANTED
     * shows the denied toast and requests nothing further.
     */
    @Test fun i16_permissionScreenAsksFineThenBackground() {
        val screen = start<RequestPermission>(Intent().putExtra(Constants.isANewUser, false))
        screen.findViewById<View>(R.id.allowPermission).performClick()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        screen.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        // The shadow grant is set together with each granted result, so permission checks on the
        // context agree with the callback. After fine location is granted, the next request asks
        // only for background location.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        screen.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertArrayEquals(arrayOf(ACCESS_BACKGROUND_LOCATION), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(ACCESS_BACKGROUND_LOCATION)
        screen.onRequestPermissionsResult(1, arrayOf(ACCESS_BACKGROUND_LOCATION), intArrayOf(PERMISSION_GRANTED))
        val main = next(screen)
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertFalse(main.getBooleanExtra(Constants.isANewUser, true))
        assertTrue(screen.isFinishing)
    }

    /**
     * Opening the main screen starts both reminder services. generateSequence drains every started
     * service until null, so the final assertNull only sees services started after that point.
     */
    @Test fun i17_importantSettingsReminders() {
        AreaIJSupport.mainScreen("Ann")
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(services.containsAll(listOf(DBOService::class.java.name, RLPService::class.java.name)))
        // Running the service's start command posts notification 578 with the battery text.
        // Cancelling that same id both stops the service and removes the notification.
        Robolectric.buildService(DBOService::class.java).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(app.getString(R.string.battery_optimization_is_not_disabled),
            notifications.getNotification(578).extras.getString("android.text"))
        UserValidation.cancelNotification(app, 578)
        assertEquals(DBOService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertNull(notifications.getNotification(578))
        // Once the app is exempt and both location permissions are granted, the settings check
        // starts no reminder service.
        exempt()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        UserValidation.checkImportantSettings(app)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun i18_batteryExemptionRequestedOnMainScreen() {
        // The walkthrough is marked complete before the main screen opens. Exactly one started
        // intent must request the exemption, with the package name as its package-URI part.
        Utils.setWalkThroughCompleted(true)
        val (_, started) = AreaIJSupport.mainScreen("Ann")
        val request = started.single { it.action == AndroidSettings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS }
        assertEquals(app.packageName, request.data?.schemeSpecificPart)
    }

    /**
     * A fresh help screen shows the not-exempt view. Opening settings goes to the app details page
     * and records that the request was made. nextScreen switches to the other help screen.
     */
    @Test fun i19_xiaomiBatteryHelp() {
        val help = Robolectric.buildActivity(XiaomiSupport::class.java).setup()
        val screen = help.get()
        assertEquals(View.VISIBLE, screen.binding.unsuccessfulDisabledOptimization.visibility)
        screen.binding.openSettings.performClick()
        assertEquals(AndroidSettings.ACTION_APPLICATION_DETAILS_SETTINGS, next(screen).action)
        assertTrue(Utils.getBoolFromPrefs(Constants.calledIgnoreBatteryOptimization))
        screen.binding.nextScreen.performClick()
        assertEquals(SamsungSupport::class.java.name, next(screen).component?.className)
        // After exemption, a pause and resume makes the screen re-read the state, show the success
        // view and stop DBOService. dontAskAgain stores the opt-out flag and finishes.
        exempt()
        help.pause().resume()
        assertEquals(View.VISIBLE, screen.binding.successfullyDisabledOptimization.visibility)
        assertEquals(DBOService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        screen.binding.dontAskAgain.performClick()
        assertTrue(Utils.getBoolFromPrefs("userStoppedRepetitiveNotifs") && screen.isFinishing)
    }

    /**
     * Follows the same flow as i19, except that settings opens the battery optimization list and
     * alternateScreen switches to the other help screen.
     */
    @Test fun i20_samsungBatteryHelp() {
        val help = Robolectric.buildActivity(SamsungSupport::class.java).setup()
        val screen = help.get()
        assertEquals(View.VISIBLE, screen.binding.unsuccessfulDisabledOptimization.visibility)
        screen.binding.openSettings.performClick()
        assertEquals(AndroidSettings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next(screen).action)
        assertTrue(Utils.getBoolFromPrefs(Constants.calledIgnoreBatteryOptimization))
        screen.binding.alternateScreen.performClick()
        assertEquals(XiaomiSupport::class.java.name, next(screen).component?.className)
        exempt()
        help.pause().resume()
        assertEquals(View.VISIBLE, screen.binding.successfullyDisabledOptimization.visibility)
        assertEquals(DBOService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        screen.binding.dontAskAgain.performClick()
        assertTrue(Utils.getBoolFromPrefs("userStoppedRepetitiveNotifs") && screen.isFinishing)
    }
}
