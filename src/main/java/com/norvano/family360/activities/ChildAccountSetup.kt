/*
 * Checks the three fields in a fixed order and shows only the first failing field's error. It then
 * creates the email account, sets the child's name as its display name and hands over to
 * ReceivedUserInfo. A progress overlay covers the screen from the request until a failure or the
 * hand-over.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.norvano.family360.R
import com.norvano.family360.databinding.ChildAccountSetupBinding

/**
 * Sign-up for a child's account (ChildAccountLogin's "sign up"): an email account with the child's
 * name, which then goes through the new-account setup like any new user.
 */
class ChildAccountSetup : AppCompatActivity() {

    lateinit var binding: ChildAccountSetupBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_child_account_setup)
        binding.childAccountSignUp.setOnClickListener {
            val name = binding.userName.text.toString().trim()
            val email = binding.userEmail.text.toString().trim()
            val password = binding.userPassword.text.toString()
            // The checks stop at the first failure: a two-letter name shows only the name error,
            // even if the email is also bad. Name and email are trimmed but the password is not,
            // so spaces count toward its six characters.
            if (name.length < 3) binding.userName.error = getString(R.string.enter_proper_name)
            else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) binding.userEmail.error = getString(R.string.enter_proper_email)
            else if (password.length < 6) binding.userPassword.error = getString(R.string.enter_proper_password)
            else signUp(name, email, password)
        }
    }

    private fun signUp(name: String, email: String, password: String) {
        binding.progressBarHolder.visibility = View.VISIBLE
        val auth = FirebaseAuth.getInstance()
        // Passing the activity scopes the listener to it, so the result is dropped if the activity
        // stops before the request completes.
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this) { task ->
            val user = auth.currentUser
            // A successful task with no current user also counts as a failure, so user is non-null
            // below.
            if (!task.isSuccessful || user == null) {
                binding.progressBarHolder.visibility = View.GONE
                Toast.makeText(this, task.exception?.message ?: getString(R.string.errors_occurred), Toast.LENGTH_SHORT).show()
                return@addOnCompleteListener
            }
            // The result of the profile update is not checked: the next screen opens whether or
            // not the name was saved.
            user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build()).addOnCompleteListener {
                startActivity(Intent(this, ReceivedUserInfo::class.java))
                finish()
            }
        }
    }
}
