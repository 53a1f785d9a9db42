/*
 * Offers two exits, and both close this screen. One is a dialog that checks a circle name and
 * passes it on as the "circleName" extra. The other is the code field, whose completed value is
 * sent on packed as shared plain text.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvano.family360.R
import com.norvano.family360.databinding.NewUserCircleBinding

/**
 * After the account setup: either name a new circle (newCircleSetup creates it) or type a
 * circle's code, which goes to JoinCircle the way a shared invite does (its last 6 characters).
 */
class CreateOrJoinCircle : AppCompatActivity() {

    lateinit var binding: NewUserCircleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_or_join_circle)
        binding.createCircle.setOnClickListener { askCircleName() }
        // Built as an ACTION_SEND plain-text intent, so JoinCircle handles a typed code the same
        // way as a shared invite text.
        binding.otp.setOtpCompletionListener { otp ->
            startActivity(Intent(this, JoinCircle::class.java).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, otp))
            finish()
        }
    }

    private fun askCircleName() {
        val name = EditText(this)
        name.setHint(R.string.circle_name_hint)
        MaterialAlertDialogBuilder(this).setView(name)
            .setPositiveButton(R.string.okay) { _, _ ->
                val circleName = name.text.toString().trim()
                // Checked after trimming: " ab " is two characters and only shows a toast. The
                // dialog still closes, so the user has to tap create again.
                if (circleName.length < 3) {
                    Toast.makeText(this, getString(R.string.enter_proper_name), Toast.LENGTH_SHORT).show()
                } else {
                    startActivity(Intent(this, newCircleSetup::class.java).putExtra("circleName", circleName))
                    finish()
                }
            }
            .setNegativeButton(R.string.dismiss, null).show()
    }
}
