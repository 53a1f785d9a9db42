/*
 * Runs the app's settings screen, where the user can change distance units, notification options
 * and language, open battery optimization help, send invitations, sign out and delete the account.
 * onCreate reads stored preferences to show the current status of each row, gives each row a click
 * listener, and builds the GoogleApiClient that logout later connects through. The single-choice
 * dialogs share the choiceDialog field: each dialog method stores its new dialog there, so its
 * click handler can dismiss it after saving the choice through Utils. Choosing a language saves it
 * and restarts MainActivity in a cleared task. Deleting the account removes the Firebase user
 * first, then the stored user data, and only after that opens LoginActivity.
 */
package com.norvano.family360.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.work.WorkManager
import com.facebook.login.LoginManager
import com.google.android.gms.appinvite.AppInviteInvitation
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.norvano.family360.R
import com.norvano.family360.databinding.SettingsBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import java.util.Locale

/**
 * Activity for the settings screen; it also implements the Google API connection failure listener.
 */
class Settings : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned in onCreate before anything else, because every status label and dialog handler
     * below reads views through it.
     */
    lateinit var binding: SettingsBinding
    /**
     * Index 0 is the "show" text and index 1 the "don't show" text, matching the radio positions
     * in the progress-notification dialog.
     */
    lateinit var displayNotifValues: Array<String>
    lateinit var fullScreenNotificationsOptions: Array<String>

    /**
     * Built and connected in onCreate; logout dereferences it with !!, so logout must only run
     * after onCreate.
     */
    var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Index 0 is imperial and index 1 is metric, matching the positions handled in the unit
     * dialog.
     */
    lateinit var values: Array<String>
    /**
     * Holds the single-choice dialog opened most recently; each dialog method overwrites it, and
     * click handlers dismiss whatever it holds at that moment.
     */
    private var choiceDialog: AlertDialog? = null
    private var shareApp: LinearLayout? = null
    /**
     * Shows the unit picker; any stored unit other than "imperial" (including none) pre-checks the
     * metric row.
     */
    private fun createAlertDialogWithRadioButtonGroup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.select_unit))

        // default is metric
        val checkedItem = if (Utils.getUnit() == "imperial") 0 else 1
        // Picking a row saves the unit and calls setupUnitView, which reads the unit back to
        // refresh the label; e.g. tapping row 0 stores "imperial" and the label shows the
        // imperial_units string.
        builder.setSingleChoiceItems(values, checkedItem) { dialog, i ->
            when (i) {
                0 -> {
                    Utils.setUnit("imperial")
                    setupUnitView()
                }

                1 -> {
                    Utils.setUnit("metric")
                    setupUnitView()
                }
            }
            // Single-choice rows do not close an AlertDialog on their own, so the dialog is
            // dismissed here after one tap.
            choiceDialog?.dismiss()
        }
        choiceDialog = builder.create()
        choiceDialog?.show()
    }

    /**
     * Removes the location history stored for deleteDate under the current uid's dates node; only
     * if that write succeeds is the matching entry under dateHistory removed, so a failed first
     * delete leaves both entries in place.
     */
    private fun deleteHistoryOfFirst(deleteDate: String) {
        val database = FirebaseDatabase.getInstance()
        val ref = database.reference
        val locationRef = ref.child(Constants.userLocationHistory).child(Utils.getUid())
            .child(Constants.dates).child(deleteDate)
        locationRef.setValue(null).addOnSuccessListener {
            // The key is the last path segment, so it equals deleteDate and names the same entry
            // under dateHistory.
            if (locationRef.key != null) {
                val delDatesRef = database.reference.child(Constants.userLocationHistory)
                    .child(Utils.getUid()).child(Constants.dateHistory).child(
                        locationRef.key!!
                    )
                delDatesRef.setValue(null)
            }
        }
    }

    /**
     * Asks whether to show full screen alerts; a missing preference defaults to false, which
     * pre-checks "No".
     */
    private fun dialogToAskToDisplayFullScreenAlerts() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Do you want to display full screen alerts?")
        val checkedItem =
            if (Utils.getBoolFromPrefs("showFullScreenNotification", false) == true) 0 else 1

        // Row 0 saves true and row 1 saves false; the status label is updated immediately so it
        // matches the saved value without reloading the screen.
        builder.setSingleChoiceItems(fullScreenNotificationsOptions, checkedItem) { dialog, i ->
            when (i) {
                0 -> {
                    Utils.putValue("showFullScreenNotification", true)
                    binding.fullScreenNotificationStatus.text = fullScreenNotificationsOptions[0]
                }

                1 -> {
                    Utils.putValue("showFullScreenNotification", false)
                    binding.fullScreenNotificationStatus.text = fullScreenNotificationsOptions[1]
                }
            }
            choiceDialog?.dismiss()
        }
        choiceDialog = builder.create()
        choiceDialog?.show()
    }

    /**
     * Asks whether to show a notification during location updates; a missing preference defaults
     * to false, which pre-checks the "don't show" row.
     */
    private fun dialogToAskToDisplayNotification() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Do you want to display notification when location updates?")
        val checkedItem =
            if (Utils.getBoolFromPrefs("showWorkInProgressNotification", false) == true) 0 else 1

        // Saves the boolean for the chosen row and copies that row's text into the status label.
        builder.setSingleChoiceItems(displayNotifValues, checkedItem) { dialog, i ->
            when (i) {
                0 -> {
                    Utils.putValue("showWorkInProgressNotification", true)
                    binding.notificationShowStatus.text = displayNotifValues[0]
                }

                1 -> {
                    Utils.putValue("showWorkInProgressNotification", false)
                    binding.notificationShowStatus.text = displayNotifValues[1]
                }
            }
            choiceDialog?.dismiss()
        }
        choiceDialog = builder.create()
        choiceDialog?.show()
    }

    /**
     * Required by the OnConnectionFailedListener interface; the body does nothing with the result.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Builds an App Invite intent from string resources for the title, message and deep link;
     * REQUEST_INVITE lets onActivityResult recognize the result.
     */
    private fun onInviteClicked() {
        val intent = AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
            .setMessage(getString(R.string.invitation_message))
            .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
            .build()
        // The result comes back through onActivityResult with REQUEST_INVITE as its request code.
        startActivityForResult(intent, REQUEST_INVITE)
    }

    /**
     * Shows the battery help dialog only on API 23 and above, and only when a manufacturer is
     * known; otherwise a click on the row does nothing.
     */
    private fun requestIgnoreBatteryOptimization(settings: Settings) {
        // A one-element array holds the manufacturer so the button lambda can overwrite it with a
        // fresh value when tapped.
        val manufacturer = arrayOf<String?>(Utils.getDeviceManufacturer())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manufacturer[0] != null) {
            MaterialAlertDialogBuilder(this)
                .setView(R.layout.alert_custom_dialog)
                .setPositiveButton(getString(R.string.change_now)) { dialogInterface, i ->
                    manufacturer[0] = Utils.getDeviceManufacturer()
                    if (manufacturer[0] != null) {
                        if (manufacturer[0] == Constants.samsung) {
                            startActivity(
                                Intent(
                                    this,
                                    SamsungSupport::class.java
                                )
                            )
                        } else if (manufacturer[0] == "xiaomi" || manufacturer[0] == "oppo" || manufacturer[0] == "redmi") {
                            startActivity(
                                Intent(
                                    this,
                                    XiaomiSupport::class.java
                                )
                            )
                        } else {
                            startActivity(
                                Intent(
                                    this,
                                    SamsungSupport::class.java
                                )
                            )
                        }
                    } else {
                        startActivity(Intent(this, SamsungSupport::class.java))
                    }
                }

                .setCancelable(false).show()
        }
    }

    /**
     * Language labels are listed in the same order as the when branches below, and each index is
     * passed to setLocale, which uses it for Utils.languagesList and the saved "languageIndex".
     */
    private fun selectLanguageDialog() {
        val items = arrayOf(
            "English",
            "langue française",
            "Deutsche",
            "bahasa Indonesia",
            "हिन्दी",
            "lingua italiana",
            "日本人",
            "한국어",
            "idioma portugues",
            "русский",
            "Español",
            "ไทย",
            "Türk Dili",
            "Tiếng Việt"
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.select_language)
        // The pre-checked row comes from the saved "languageIndex", which defaults to 0 (English)
        // when nothing is saved.
        builder.setSingleChoiceItems(
            items,
            Utils.getPrefs().getInt("languageIndex", 0)
        ) { dialog, item ->
            when (item) {
                0 -> setLocale("en", 0)
                1 -> setLocale("fr", 1)
                2 -> setLocale("de", 2)
                3 -> setLocale("in", 3)
                4 -> setLocale("hi", 4)
                5 -> setLocale("it", 5)
                6 -> setLocale("ja", 6)
                7 -> setLocale("ko", 7)
                8 -> setLocale("pt", 8)
                9 -> setLocale("ru", 9)
                10 -> setLocale("es", 10)
                11 -> setLocale("th", 11)
                12 -> setLocale("tr", 12)
                13 -> setLocale("vi", 13)
            }
            choiceDialog?.dismiss()
        }


        choiceDialog = builder.create()
        choiceDialog?.show()
    }

    /**
     * Sets the unit label to metric only when the stored value is exactly "metric"; any other
     * value shows imperial.
     */
    private fun setupUnitView() {
        val unitValue = findViewById<TextView>(R.id.unitValue)
        if (Utils.getUnit() == "metric") {
            unitValue.text = getString(R.string.metric_units)
        } else {
            unitValue.text = getString(R.string.imperial_units)
        }
        val unitChangeBox = findViewById<LinearLayout>(R.id.unitChangeBox)
        // Each call replaces the box's previous click listener, so calling this again after a unit
        // change does not stack listeners.
        unitChangeBox.setOnClickListener { v -> createAlertDialogWithRadioButtonGroup() }
    }

    /**
     * Registers an auth state listener; when it fires with a signed-in user, it signs out of
     * Firebase, of Google (only if the client is connected) and of Facebook's LoginManager.
     */
    private fun signOut() {
        val auth = FirebaseAuth.getInstance()
        auth.addAuthStateListener { firebaseAuth ->
            if (firebaseAuth.currentUser != null) {
                auth.signOut()
                if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) Auth.GoogleSignInApi.signOut(
                    mGoogleApiClient
                ).setResultCallback {
                }
                if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
            }
        }
    }

    /**
     * Starts a connection and does the actual sign-out in onConnected, so the Google sign-out call
     * runs only once the client reports that it is connected.
     */
    fun logout() {
        mGoogleApiClient!!.connect()
        mGoogleApiClient!!.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
            override fun onConnected(bundle: Bundle?) {
                // Signs out of Firebase and Facebook before Google; the Google sign-out is guarded
                // by isConnected because the client may have disconnected again by this point.
                FirebaseAuth.getInstance().signOut()
                if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                if (mGoogleApiClient!!.isConnected) Auth.GoogleSignInApi.signOut(
                    mGoogleApiClient
                ).setResultCallback { }
            }

            override fun onConnectionSuspended(i: Int) {
                Log.d(TAG, "Google API Client Connection Suspended")
            }
        })
    }

    /**
     * For REQUEST_INVITE with RESULT_OK, logs each sent invitation id; data is dereferenced with
     * !!, so a successful result is expected to carry an intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                val ids = AppInviteInvitation.getInvitationIds(resultCode, data!!)
                for (id in ids) {
                    Log.d(TAG, "onActivityResult: sent invitation $id")
                }
            }
        }
    }

    /**
     * Sets up the screen; the option arrays are assigned before the status labels, which index
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.settings)
        binding.displayNotification.setOnClickListener {
            dialogToAskToDisplayNotification()
        }

        binding.fullScreenNotification.setOnClickListener {
            dialogToAskToDisplayFullScreenAlerts()
        }
        fullScreenNotificationsOptions = arrayOf("Yes", "No")
        values = arrayOf(getString(R.string.imperial_units), getString(R.string.metric_units))

        displayNotifValues = arrayOf(
            getString(R.string.yes_show_work_in_progress),
            getString(R.string.no_dont_show_work_in_progress)
        )
        // Index 0 is shown when the preference is true, index 1 otherwise, matching the order used
        // by the dialog.
        if (Utils.getBoolFromPrefs("showWorkInProgressNotification")) {
            binding.notificationShowStatus.text = displayNotifValues[0]
        } else {
            binding.notificationShowStatus.text = displayNotifValues[1]
        }

        if (Utils.getBoolFromPrefs("showFullScreenNotification", false)) {
            binding.fullScreenNotificationStatus.text = fullScreenNotificationsOptions[0]
        } else {
            binding.fullScreenNotificationStatus.text = fullScreenNotificationsOptions[1]
        }

        // On Lollipop and above, the translucent status flag is cleared so the status bar can take
        // the primary color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.primary)
        }
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // An empty title keeps the toolbar free of text, and the up arrow is shown for navigation.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        shareApp = findViewById(R.id.share_app)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .build()
        // enableAutoManage ties the client to this activity's lifecycle, connecting it in onStart
        // and disconnecting it in onStop.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this) { }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        mGoogleApiClient?.connect()
        // The sign-out row only gets a listener if a Firebase user exists when the screen is
        // created.
        if (FirebaseAuth.getInstance().currentUser != null) {
            findViewById<LinearLayout>(R.id.sign_out).setOnClickListener {
                val pref: SharedPreferences.Editor = Utils.getPrefs().edit()
                // Both flags are saved with apply before WorkManager work is cancelled and logout
                // runs.
                pref.putBoolean(Constants.isFirstOpening, true)
                pref.putBoolean("newUser", true)
                pref.apply()

                // to stop location update
                WorkManager.getInstance(this).cancelAllWork()
                logout()
            }
        }
        shareApp?.setOnClickListener {
            onInviteClicked()
        }
        setupUnitView()
        findViewById<LinearLayout>(R.id.updateFrequency).setOnClickListener {
            startActivity(Intent(this, UpdateFrequency::class.java))
        }
        findViewById<TextView>(R.id.anywhereDistance).setOnClickListener { startActivity(Intent(this, AnywhereDistanceActivity::class.java)) }
        findViewById<TextView>(R.id.selectedLanguage).text =
            Utils.getStringValue("currentLanguage", "English")
        findViewById<LinearLayout>(R.id.language).setOnClickListener {
            selectLanguageDialog()
        }

        findViewById<LinearLayout>(R.id.battery_optimization).setOnClickListener {
            requestIgnoreBatteryOptimization(this@Settings)
        }
        // Builds the version label from the version name and code, e.g. name 1.2 and code 12 give
        // "v1.2, 12".
        val currentVersion =
            "v" + Utils.currentVersion() + ", " + Utils.currentVersionCode()
        findViewById<TextView>(R.id.version).text = currentVersion

        // Deletes the Firebase user first; the user object is captured beforehand so its uid is
        // still available for deleting the stored data.
        binding.deleteAccount.setOnClickListener {
            val firebaseAuth = FirebaseAuth.getInstance()
            val user = firebaseAuth.currentUser
            user?.delete()?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Stored data is deleted only after the auth account is gone; the success
                    // callback decides between opening the login screen and showing an error.
                    UserValidation.deleteUserData(user.uid) { success ->
                        if (success) {
                            // User data is deleted successfully.
                            // Navigate to the login screen.
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        } else {
                            // User data is not deleted. show error message.
                            UserValidation.showAlert(
                                this,
                                getString(R.string.try_again),
                                getString(R.string.failed_to_delete_account),
                            )
                        }
                    }
                } else {
                    // On failure the alert shows the exception message and offers to log in again;
                    // choosing yes opens LoginActivity with "deleteAccount" set to true.
                    Log.e(TAG, "Failed to delete account " + task.exception?.localizedMessage)
                    // if failed to delete the account, show error message.
                    UserValidation.showAlert(
                        this,
                        getString(R.string.try_again),
                        task.exception?.localizedMessage.toString(),
                        getString(R.string.login_again)
                    ) { isYesSelected ->
                        if (isYesSelected) {
                            startActivity(Intent(this, LoginActivity::class.java)
                                .putExtra("deleteAccount", true))
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the language flag, display name, code and index, then changes this context's locale
     * and restarts the app from MainActivity; i must be a valid index into Utils.languagesList.
     */
    fun setLocale(lang: String?, i: Int) {
        Utils.putValue("ShownLanguage", true)
        Utils.putStringValue("currentLanguage", Utils.languagesList[i])
        Utils.putStringValue("locale", lang)
        Utils.getPrefs().edit().putInt("languageIndex", i).apply()
        findViewById<TextView>(R.id.selectedLanguage).text = Utils.languagesList[i]
        val myLocale: Locale?

        myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        // Only this activity's resources are updated here; the restart below rebuilds the screens
        // so they use the new configuration.
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)

        // The dialog is hidden rather than dismissed; the dismiss call in selectLanguageDialog's
        // handler runs after this method returns.
        choiceDialog?.hide()

        // NEW_TASK together with CLEAR_TASK clears the existing back stack, so MainActivity starts
        // fresh and no screen from the old language is left behind.
        val refresh = Intent(this@Settings, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        )
        startActivity(refresh)
        finish()
    }

    companion object {
        private val TAG = Settings::class.java.simpleName
        /**
         * Request code that marks results coming from the invitation screen.
         */
        private const val REQUEST_INVITE = 999
    }
}
