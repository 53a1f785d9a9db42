/*
 * Signs an existing child account in with a Firebase email and password, then sends the user to
 * the main screen or to a permission request screen. onCreate wires the buttons: the sign-in
 * button runs validate and, only if it passes, signInWithFirebase, which shows a progress overlay
 * before the network call. On failure the overlay is hidden and an error toast shown; on success
 * gotoMainActivity hides it, checks location permissions and picks the next activity. A separate
 * button sends a password reset email for the typed address after the user confirms in a dialog.
 */
package com.norvano.family360.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.R
import com.norvano.family360.customfonts.RobotoRegularEditText
import com.norvano.family360.databinding.ChildSignupBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class ChildAccountLogin : AppCompatActivity() {

    companion object {
        private val TAG = ChildAccountLogin::class.java.simpleName
    }

    /**
     * Assigned in onCreate; signInWithFirebase dereferences it with !!, which holds because
     * sign-in is only reachable from a click listener set up after that assignment.
     */
    private var mAuth: FirebaseAuth? = null
    lateinit var binding: ChildSignupBinding
    /**
     * Null until onCreate takes it from the binding; showProgress and hideProgress use ?. so
     * before then they change nothing.
     */
    var progressBarHolder: FrameLayout? = null
    private var inAnimation: AlphaAnimation? = null
    private var outAnimation: AlphaAnimation? = null

    /**
     * Field text is passed as typed, without trimming. The listener is registered with this
     * activity, so the Tasks API drops it when the activity stops and the result is then not
     * delivered.
     */
    private fun signInWithFirebase(userEmailEd: RobotoRegularEditText, userPasswordEd: RobotoRegularEditText) {
        val email = getContent(userEmailEd)
        val password = getContent(userPasswordEd)
        showProgress()
        mAuth!!.signInWithEmailAndPassword(
            email, password
        ).addOnCompleteListener(
            this
        ) { task ->
            if (task.isSuccessful) {
                Log.d(
                    TAG,
                    "signInWithEmail:success"
                )
                mAuth!!.currentUser
                gotoMainActivity()
            } else {
                // Only the failure path hides the overlay here; on success gotoMainActivity hides
                // it before leaving.
                hideProgress()
                Log.w(
                    TAG,
                    "signInWithEmail:failure",
                    task.exception
                )
                // The toast shows the exception's own message when there is one; a missing
                // exception or a missing message both fall back to the invalid_creds string.
                if (task.exception != null) {
                    if (task.exception!!.message != null)
                        Toast.makeText(
                            this,
                            task.exception!!.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(
                            this,
                            getString(R.string.invalid_creds),
                            Toast.LENGTH_SHORT
                        ).show()
                } else
                    Toast.makeText(
                        this,
                        getString(R.string.invalid_creds),
                        Toast.LENGTH_SHORT
                    ).show()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so at most one field gets an error. For
     * example "abc" as the email fails the format check, sets an error on the email field with no
     * toast, and the password is never looked at. The password is only checked for being
     * non-empty, not for length.
     */
    private fun validate(userEmail: EditText, userPassword: EditText): Boolean {
        if (isEmpty(userEmail)) {
            Toast.makeText(
                this,
                getString(R.string.you_must_enter_email),
                Toast.LENGTH_SHORT
            ).show()
            userEmail.setError(getString(R.string.enter_email))
            return false
        } else if (!isEmail(userEmail)) {
            userEmail.setError(getString(R.string.enter_proper_email))
            return false
        } else if (isEmpty(userPassword)) {
            Toast.makeText(
                this,
                getString(R.string.enter_password),
                Toast.LENGTH_SHORT
            ).show()
            userPassword.setError(getString(R.string.enter_proper_password))
            return false
        }
        return true
    }

    /**
     * matches() must cover the whole string, so leading or trailing spaces make an otherwise valid
     * address fail.
     */
    fun isEmail(text: EditText): Boolean {
        val email = text.text.toString()
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()
    }

    /**
     * Only a zero-length string counts as empty; a field holding just spaces passes.
     */
    fun isEmpty(text: EditText): Boolean {
        val str = text.text.toString()
        return (TextUtils.isEmpty(str))
    }

    private fun getContent(editText: EditText): String {
        return editText.text.toString()
    }

    private fun showProgress() {
        // A new 200 ms fade-in replaces any previous animation on each call.
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation!!.duration = 200
        progressBarHolder?.animation = inAnimation
        progressBarHolder?.visibility = View.VISIBLE
    }

    /**
     * Hide progress after getting the details
     */
    private fun hideProgress() {
        outAnimation = AlphaAnimation(1f, 0f)
        outAnimation!!.duration = 200
        progressBarHolder?.animation = outAnimation
        progressBarHolder?.visibility = View.GONE
    }

    private fun gotoMainActivity() {
        hideProgress()
        var permissionGranted = false
        // Fine location, and from Android 10 background location too, must be granted to go
        // straight to the main screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 both permissions are required, so fine location alone still leads to
            // RequestPermission.
            permissionGranted =
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
        } else {
            permissionGranted =
                (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) ==
                        PackageManager.PERMISSION_GRANTED)
        }
        // Without them the user goes to RequestPermission instead of MainActivity.
        // Both paths mark the walkthrough completed and pass isANewUser = false.
        if (!permissionGranted) {
            val requestRuntimePermissionIntent =
                Intent(this, RequestPermission::class.java)
            requestRuntimePermissionIntent.putExtra(Constants.isANewUser, false)
            Utils.setWalkThroughCompleted(true)
            startActivity(requestRuntimePermissionIntent)
            // Finishing removes this login screen from the back stack, so Back from the next
            // screen does not return here.
            finish()
        } else {
            val intent =
                Intent(this, MainActivity::class.java)
            intent.putExtra(Constants.isANewUser, false)
            // Only the MainActivity path asks that screen to refresh.
            intent.putExtra(Constants.refreshMainScreen, true)
            Utils.setWalkThroughCompleted(true)
            startActivity(intent)
            finish()
        }
    }

    override fun onBackPressed() {
        // Hides the overlay first, so a pending sign-in leaves no visible spinner while the
        // activity closes.
        hideProgress()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_child_signin
        )
        mAuth = FirebaseAuth.getInstance()
        // Sign-in starts only after validate returns true; validate has already shown the reason
        // when it fails.
        binding.childAccountSetup?.setOnClickListener {
            if (validate(
                    binding.userEmail,
                    binding.userPassword
                )
            ) {
                signInWithFirebase(
                    binding.userEmail,
                    binding.userPassword
                )
            }
        }
        progressBarHolder = binding.progressBarHolder
        // This activity is not finished here, so Back from ChildAccountSetup comes back to this
        // login screen.
        binding.signUp.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ChildAccountSetup::class.java
                )
            )
        }

        binding.forgotPassword.setOnClickListener {
            // A reset is offered only for a well-formed address; otherwise the user is told to
            // enter one first.
            if (isEmail(binding.userEmail)) {
                val title = getString(R.string.reset_password)
                val message = getString(R.string.send_reset_email)
                UserValidation.showAlert(
                    this,
                    title,
                    message,
                    getString(R.string.send_email),
                    true
                ) { userChoice ->
                    if (userChoice) {
                        // The email is read when the user confirms, so edits made while the dialog
                        // was open are the ones used.
                        FirebaseAuth.getInstance()
                            .sendPasswordResetEmail(binding.userEmail.text.toString())
                            .addOnSuccessListener {
                                // LENGTH_INDEFINITE keeps the message up until it is dismissed or
                                // replaced.
                                Snackbar.make(
                                    binding.rl,
                                    getString(R.string.email_reset_sent),
                                    Snackbar.LENGTH_INDEFINITE
                                ).show()
                            }
                            .addOnFailureListener {
                                Snackbar.make(
                                    binding.rl,
                                    getString(R.string.errors_occurred),
                                    Snackbar.LENGTH_INDEFINITE
                                ).show()
                            }
                    }
                }

            } else
                UserValidation.showAlert(
                    this,
                    getString(R.string.enter_email_),
                    getString(R.string.enter_the_email_to_reset)
                )
        }
    }
}
