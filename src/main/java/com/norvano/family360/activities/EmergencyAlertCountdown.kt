/*
 * Runs a ten-second SOS countdown screen that, unless the user cancels it, sends a help message to
 * everyone it could gather and then closes itself. On creation it starts asynchronous Firebase
 * reads that fill the shared numbers and emails lists from the selected circle's members and from
 * up to three saved emergency contacts. The countdown then starts, and when it finishes it reads
 * whatever those lists hold at that moment. The cancel and send buttons take turns being visible
 * to stop and restart the countdown. A switch starts or stops FeelingUnsafeService, and onDestroy
 * stops the timer and detaches the member listeners.
 */
package com.norvano.family360.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.customfonts.CustomBoldTextView
import com.norvano.family360.dataModels.ModelEmergencyContact
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelUser
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import com.norvano.family360.services.FeelingUnsafeService
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class EmergencyAlertCountdown : AppCompatActivity() {

    var helpMessage: String? = null
    var timer: CustomBoldTextView? = null
    var cancelAlert: Button? = null
    var sendAlert: Button? = null
    var toPhoneNumber: String? = null
    var toEmailAddress: String? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * Shared by both fetch methods, which append to these lists, and by onFinish, which reads
     * them; they must be created in onCreate before the fetches start, because every callback
     * dereferences them with !!.
     */
    var numbers: ArrayList<String>? = null
    var emails: ArrayList<String>? = null
    /**
     * Holds the countdown that is running now; startTimer replaces it on each call, and cancel and
     * onDestroy act on whichever one is stored here.
     */
    var countDownTimer: CountDownTimer? = null
    var listener: ChildEventListener? = null
    /**
     * Each pair keeps the reference together with its listener, because removeEventListener must
     * be called on the same reference the listener was added to.
     */
    private val memberListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    /**
     * Each call sends one message with the subject "SOS" and the body from Utils.helpMessage(); an
     * IOException propagates to the caller.
     */
    @Throws(IOException::class)
    private fun sendMail(toEmailAddress: String?) = Utils.sendEmail(this, toEmailAddress, "SOS", Utils.helpMessage())

    /**
     * Does nothing unless a user is signed in and a circle id is stored in preferences under
     * "selectedCircle" followed by that user's uid.
     */
    private fun fetchCircleMembersContact() {

        if (FirebaseAuth.getInstance().uid != null) {
            val selectedCircleID = Utils.getPrefs().getString("selectedCircle" + FirebaseAuth.getInstance().uid, null)

            if (selectedCircleID != null) {
                FirebaseDatabase.getInstance().reference.child("circleInfo")
                        .child(selectedCircleID).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val modelGroup = dataSnapshot.getValue(ModelGroup::class.java)

                                // A circle record that is missing or has no member list adds no
                                // contacts, and it attaches no listeners.
                                if (modelGroup != null && modelGroup.groupMembersUID != null) {
                                    for (uid in modelGroup.groupMembersUID!!) {
                                        // This is a persistent listener, not a single read, so it
                                        // fires again whenever the member's record changes. The
                                        // contains() checks below stop those repeat callbacks from
                                        // adding the same email or number twice. onDestroy removes it.
                                        val memberRef = FirebaseDatabase.getInstance().reference.child("UsersInfo").child(uid)
                                        memberListeners.add(memberRef to memberRef.addValueEventListener(object : ValueEventListener {
                                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                                val modelUser = dataSnapshot.getValue(ModelUser::class.java)
                                                if (modelUser != null) {
                                                    if (modelUser.email != null) {
                                                        // The isEmpty test only skips a contains call on an
                                                        // empty list, so the list keeps one copy of each
                                                        // distinct address; a member whose email is already
                                                        // present, for example through an emergency contact,
                                                        // is not added again.
                                                        if (!emails!!.isEmpty() && emails!!.contains(modelUser.email!!)) {
                                                            // email already collected
                                                        } else {

                                                            emails!!.add(modelUser.email!!)
                                                        }
                                                    }

                                                    if (modelUser.contactNumber != null) {


                                                        if (!numbers!!.isEmpty() && numbers!!.contains(modelUser.contactNumber!!)) {
                                                            // number already collected
                                                        } else {

                                                            numbers!!.add(modelUser.contactNumber!!)

                                                        }
                                                    }
                                                }
                                            }

                                            // Read errors are ignored, so that member simply
                                            // contributes no email or number.
                                            override fun onCancelled(databaseError: DatabaseError) {

                                            }
                                        }))
                                    }
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {

                            }
                        })
            }
        }
    }

    /**
     * Makes three separate one-time reads, for slots 0, 1 and 2 under the user's emergency-contact
     * node; a slot with no data deserializes to null and is skipped.
     */
    private fun fetchEmergencyContacts() {

        if (FirebaseAuth.getInstance().uid != null) {

            for (i in 0..2) {
                FirebaseDatabase.getInstance().reference.child(Constants.usersEmergencyContacts)
                        .child(FirebaseAuth.getInstance().uid!!)
                        .child(i.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val modelEmergencyContacts = dataSnapshot.getValue(ModelEmergencyContact::class.java)

                                if (modelEmergencyContacts != null) {
                                    if (modelEmergencyContacts.email != null) {
                                        if (!emails!!.isEmpty() && emails!!.contains(modelEmergencyContacts.email!!)) {
                                        } else {

                                            emails!!.add(modelEmergencyContacts.email!!)
                                        }
                                    }


                                    // Emails and numbers are removed from duplicates separately,
                                    // so a contact whose email is already known can still add a
                                    // new number.
                                    if (modelEmergencyContacts.number != null) {
                                        if (!numbers!!.isEmpty() && numbers!!.contains(modelEmergencyContacts.number!!)) {

                                        } else {

                                            numbers!!.add(modelEmergencyContacts.number!!)

                                            // A number is stored only when it is newly added; with
                                            // key Constants.emergencyNumber + i, slot 2 is written
                                            // under that constant followed by "2". A number that
                                            // was already collected leaves that slot's key
                                            // unchanged.
                                            preferences = Utils.getPrefs()
                                            editor = preferences!!.edit()
                                            if (editor != null) {
                                                editor!!.putString(Constants.emergencyNumber + i, modelEmergencyContacts.number)
                                            }
                                            if (editor != null) {

                                                editor!!.apply()
                                            }
                                        }
                                    }
                                }

                            }

                            override fun onCancelled(databaseError: DatabaseError) {

                            }
                        })
            }
        }
    }

    /**
     * Formats an epoch-millisecond timestamp as day/month/year and 24-hour time in the device's
     * default time zone, and logs both the zone name and the result.
     */
    private fun getTime(timestamp: Long): String {
        val cal = Calendar.getInstance()
        val tz = cal.timeZone//get your local time zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        sdf.timeZone = tz//set time zone.
        Log.d("Time zone: ", tz.displayName)
        val localTime = sdf.format(Date(timestamp))
        Log.d("Time: ", localTime)
        return localTime
    }

    /**
     * Scans every running service the ActivityManager reports and matches on the fully qualified
     * class name of FeelingUnsafeService.
     */
    private fun isMyServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FeelingUnsafeService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Goes through the list in order; if one send throws, the rest of the addresses are skipped
     * and the exception reaches onFinish.
     */
    @Throws(IOException::class)
    private fun sendEmail() {

        if (!emails!!.isEmpty()) {


            for (i in 0 until emails!!.size) {
                toEmailAddress = emails!![i]

                sendMail(toEmailAddress)
            }
        }
    }

    private fun sendSMS() {


        if (!numbers!!.isEmpty()) {


            // Walks the collected numbers in order, so after the loop toPhoneNumber holds the last
            // one; an empty list leaves it unchanged.
            for (i in 0 until numbers!!.size) {
                toPhoneNumber = numbers!![i]
            }
        }

    }

    private fun setupFeelingUnsafe() {
        val unsafeSwitch = findViewById<Switch>(R.id.feelingUnsafeSwitch)
        // The switch starts in the checked state only when the service is already running, so the
        // screen matches the real state of the service.
        if (isMyServiceRunning()) {
            unsafeSwitch.isChecked = true
        }
        unsafeSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {

                    //start feeling unsafe service
                    val serviceIntent = Intent(this@EmergencyAlertCountdown,
                            FeelingUnsafeService::class.java)
                    // Passes the signed-in uid to the service as an extra, which is null if no one
                    // is signed in.
                    serviceIntent.putExtra(Constants.uid, FirebaseAuth.getInstance().uid)
                    startService(serviceIntent)
                    Toast.makeText(this@EmergencyAlertCountdown, "Check your notification for SOS button and location updates", Toast.LENGTH_SHORT).show()

                } else {
                    // Stops the service only if it is running, so unchecking the switch while the
                    // service is stopped does nothing.
                    if (isMyServiceRunning()) {
                        //stop feeling unsafe service
                        stopService(Intent(this@EmergencyAlertCountdown, FeelingUnsafeService::class.java))
                        unsafeSwitch.isChecked = false

                    }
                }
            }
        })

    }

    private fun startTimer() {
        // Eleven seconds in total, with a tick about once per second; integer division turns the
        // milliseconds left into whole seconds, so 10,400 ms left shows 10.
        countDownTimer = object : CountDownTimer(11000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                if (timer != null) {
                    timer!!.text = (millisUntilFinished / 1000).toString()
                }
            }

            // Runs once the countdown ends without being cancelled. It uses only the contacts that
            // have arrived by then, so a Firebase reply that comes later than eleven seconds is
            // not included.
            override fun onFinish() {
                timer!!.text = "On its way..."
                Log.e(TAG, "The contents of SMS and Email are " + numbers + " " + emails)
                Utils.sendHelpMessageToAll()
                sendSMS()
                try {
                    sendEmail()
                } catch (e: IOException) {
                    e.printStackTrace()
                }


                // Closing the activity leads to onDestroy, which detaches the member listeners.
                finish()
            }
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency_alert_countdown)

        // The translucent flag must be cleared, or the status bar colour set next would not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.statusBarColor = ContextCompat.getColor(this@EmergencyAlertCountdown, R.color.tw__composer_red)
        }

        preferences = Utils.getPrefs()
        editor = preferences!!.edit()

        // The lists must exist before the fetch calls below, because their callbacks add to them.
        numbers = ArrayList()
        emails = ArrayList()

        fetchCircleMembersContact()
        fetchEmergencyContacts()

        timer = findViewById<CustomBoldTextView>(R.id.countDownTextView)
        sendAlert = findViewById<Button>(R.id.send_sos)
        cancelAlert = findViewById<Button>(R.id.cancel_sos)

        // At first only cancel is visible, because the countdown starts automatically at the end
        // of onCreate.
        if (sendAlert != null) {
            sendAlert!!.visibility = View.GONE
        }

        if (cancelAlert != null) {
            cancelAlert!!.visibility = View.VISIBLE
        }

        if (cancelAlert != null) {
            // Cancelling stops the countdown and swaps the buttons, so onFinish never runs for
            // that timer and nothing is sent.
            cancelAlert!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                        if (sendAlert != null) {
                            sendAlert!!.visibility = View.VISIBLE
                        }

                        if (cancelAlert != null) {
                            cancelAlert!!.visibility = View.GONE
                        }
                    }
                }
            })
        }

        if (sendAlert != null) {
            // Starts a new eleven-second countdown from the beginning and swaps the buttons back;
            // the contact lists are kept and not fetched again.
            sendAlert!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startTimer()
                    if (cancelAlert != null) {
                        cancelAlert!!.visibility = View.VISIBLE
                    }

                    if (sendAlert != null) {
                        sendAlert!!.visibility = View.GONE
                    }
                }
            })
        }


        setupFeelingUnsafe()

        // Started last, after the fetches have been issued and the views and listeners are set up,
        // so onTick can find the timer view.
        startTimer()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {

            countDownTimer!!.cancel()
        }
        // Removes the persistent member listeners, so their callbacks stop adding to the lists
        // once the screen is gone; the circle and emergency-contact reads are one-time and need no
        // removal.
        memberListeners.forEach { (ref, l) -> ref.removeEventListener(l) }
    }

    /**
     * Only calls the superclass, so returning to this screen neither refreshes contacts nor
     * restarts the countdown.
     */
    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Log tag used for the message in onFinish that lists the collected numbers and emails.
         */
        private val TAG = EmergencyAlertCountdown::class.java.simpleName
    }

}
