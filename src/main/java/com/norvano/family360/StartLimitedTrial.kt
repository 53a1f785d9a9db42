/*
 * Chooses between the trial-start and trial-ended texts from a launch extra, then wires the
 * screen's buttons. The premium button opens the purchase screen and closes this one, later and
 * dismiss only close it, and the support entries open a prefilled support mail.
 */
package com.norvano.family360

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.databinding.FreeTrialBinding
import com.norvano.family360.other.Utils

/**
 * Tells the user that the free trial has begun, or with "changeTrialScreenData" that it has
 * ended, and offers premium. It grants nothing itself: later and dismiss only close the screen.
 */
class StartLimitedTrial : AppCompatActivity() {

    lateinit var binding: FreeTrialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_start_limited_trial)
        // The extra defaults to false, so a launch without it shows the welcome text.
        if (intent.getBooleanExtra("changeTrialScreenData", false)) {
            binding.heading.setText(R.string.trial_expired)
            binding.subText.setText(R.string.trial_ended_sub_text)
        } else {
            binding.heading.setText(R.string.welcome)
            // 21 is only the number put into the text's format argument; nothing in this screen
            // starts or times a trial.
            binding.subText.text = getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 21)
        }
        binding.getPremium.setOnClickListener {
            startActivity(Intent(this, PremiumPurchases::class.java))
            // Finishing here means backing out of the purchase screen does not return to this
            // trial screen.
            finish()
        }
        binding.later.setOnClickListener { finish() }
        binding.dismiss.setOnClickListener { finish() }
        // Already paid: the purchase screen can restore the purchase; the help line mails support.
        binding.alreadyPaid.setOnClickListener { startActivity(Intent(this, PremiumPurchases::class.java)) }
        binding.alreadyPaidHelp.setOnClickListener {
            Utils.sendSupportEmail(this, "Already paid for premium")
        }
        binding.contactSupport.setOnClickListener { Utils.sendSupportEmail(this, "Free trial") }
    }
}
