/*
 * Both buttons take the same path: validate, then signedIn attaches to the auth task. On success
 * it deletes the account, sets the display name, or goes straight to proceed. proceed stores the
 * uid, reads UsersInfo/<uid> once and picks the next screen. Every failure ends in stopWith, which
 * hides the overlay and shows a toast.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation

/**
 * Email sign-in and account creation (with the user's name), and the way to the child-account
 * sign-in. A user without a UsersInfo record goes on to the account
 * setup (ReceivedUserInfo), a known user to the main screen. With "deleteAccount" (Settings, when
 * the account could not be deleted without a fresh sign-in) the account and its data are deleted
 * right after signing in, and the screen stays for a new sign-in.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth
    private lateinit var userName: EditText
    private lateinit var userEmail: EditText
    private lateinit var userPassword: EditText
    private lateinit var progressBarHolder: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        auth = FirebaseAuth.getInstance()
        userName = findViewById(R.id.userName)
        userEmail = findViewById(R.id.userEmail)
        userPassword = findViewById(R.id.userPassword)
        progressBarHolder = findViewById(R.id.progressBarHolder)
        findViewById<Button>(R.id.signIn).setOnClickListener {
            // Sign-in ignores the name field.
            if (validate()) signedIn(auth.signInWithEmailAndPassword(userEmail.text.toString(), userPassword.text.toString()))
        }
        findViewById<Button>(R.id.createAccount).setOnClickListener {
            val name = userName.text.toString().trim()
            // Account creation checks the name first, so a short name shows only its own error
            // even if email or password are also wrong.
            if (name.length < 3) userName.error = getString(R.string.enter_proper_name)
            else if (validate()) signedIn(auth.createUserWithEmailAndPassword(userEmail.text.toString(), userPassword.text.toString()), name)
        }
        findViewById<Button>(R.id.childAccount).setOnClickListener { startActivity(Intent(this, ChildAccountLogin::class.java)) }
    }

    private fun validate(): Boolean {
        // The email is not trimmed here, so leading or trailing spaces fail the pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(userEmail.text.toString()).matches()) {
            userEmail.error = getString(R.string.enter_proper_email)
            return false
        }
        // Any non-empty password passes here; on creation the auth service applies its own rules
        // and reports them through the task's exception.
        if (userPassword.text.isEmpty()) {
            userPassword.error = getString(R.string.enter_proper_password)
            return false
        }
        return true
    }

    /** A new account's name (when given) becomes its display name before it goes on. */
    private fun signedIn(task: Task<AuthResult>, name: String? = null) {
        progressBarHolder.visibility = View.VISIBLE
        // Scoped to the activity, so the result is dropped if the activity stops first.
        task.addOnCompleteListener(this) {
            val user = auth.currentUser
            if (!it.isSuccessful || user == null) {
                stopWith(it.exception?.message ?: getString(R.string.invalid_creds))
            } else if (intent.getBooleanExtra("deleteAccount", false)) {
                deleteAccount(user)
            } else if (name != null) {
                // proceed runs whatever the outcome of the profile update.
                user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build()).addOnCompleteListener { proceed(user.uid) }
            } else {
                proceed(user.uid)
            }
        }
    }

    private fun stopWith(message: String) {
        progressBarHolder.visibility = View.GONE
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun deleteAccount(user: FirebaseUser) {
        val uid = user.uid
        user.delete().addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener stopWith(task.exception?.localizedMessage.toString())
            UserValidation.deleteUserData(uid) { success ->
                intent.removeExtra("deleteAccount")
                stopWith(getString(if (success) R.string.login_account_deleted else R.string.failed_to_delete_account))
            }
        }
    }

    private fun proceed(uid: String) {
        // Set before the read, so later screens find the uid in Constants.
        Constants.uid = uid
        Presenter.taskForGETRequest(References.getUrl(References.usersInfo(uid)), Any::class.java) { info, error ->
            if (info == null && error != "noDataExists") return@taskForGETRequest stopWith(getString(R.string.unable_to_connect))
            // No record leads to the setup screen. A record of any shape leads to the main screen,
            // with the flags for a known user and a refresh.
            val next = if (info == null) Intent(this, ReceivedUserInfo::class.java)
            else Intent(this, MainActivity::class.java)
                .putExtra(Constants.isANewUser, false).putExtra(Constants.refreshMainScreen, true)
            startActivity(next)
            finish()
        }
    }
}
