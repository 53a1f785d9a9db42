package com.norvano.family360.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.norvano.family360.R
import com.norvano.family360.databinding.SSBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

/**
 * Guides the user on Samsung and most other phones to exempt the app from battery optimisation,
 * as XiaomiSupport does for Xiaomi; the state is re-checked whenever the screen comes back.
 */
class SamsungSupport : AppCompatActivity() {

    lateinit var binding: SSBinding

    override fun onResume() {
        super.onResume()
        val disabled = UserValidation.batteryOptimisationDisabled(this)
        binding.successfullyDisabledOptimization.visibility = if (disabled) View.VISIBLE else View.GONE
        binding.unsuccessfulDisabledOptimization.visibility = if (disabled) View.GONE else View.VISIBLE
        if (disabled) {
            Toast.makeText(this, getString(R.string.you_have_successfully_disabled_battery_optimization_for_family360_there_is_no_need_to_do_it_again), Toast.LENGTH_LONG).show()
            UserValidation.cancelNotification(this, 578)
        }
    }

    /** The system list of apps and their battery optimisation, where the app can be set to "not optimised". */
    private fun openSettings() {
        Utils.putValue(Constants.calledIgnoreBatteryOptimization, true)
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to open settings", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_samsung_support)
        binding.openSettings.setOnClickListener { openSettings() }
        binding.video.setOnClickListener { UserValidation.openLink(this, Constants.websiteLocationFix) }
        binding.moreHelp.setOnClickListener { UserValidation.openLink(this, Constants.websiteLocationFix) }
        // The other phones' guide: Xiaomi, Oppo and Redmi need the app's own settings page.
        binding.alternateScreen.setOnClickListener { startActivity(Intent(this, XiaomiSupport::class.java)) }
        binding.contactSupport.setOnClickListener {
            Utils.sendSupportEmail(this, "Unable to turn off battery optimization")
        }
        binding.back.setOnClickListener { finish() }
        binding.dontAskAgain.setOnClickListener {
            Utils.putValue("userStoppedRepetitiveNotifs", true)
            Toast.makeText(this, getString(R.string.disable_battery_optimization_later), Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
