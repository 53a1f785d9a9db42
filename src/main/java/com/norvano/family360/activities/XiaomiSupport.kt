/*
 * Guides the user through turning off battery optimisation for the app. onResume re-checks the
 * setting every time the screen returns to the front, for example after coming back from system
 * settings. It then swaps the success and failure views and cancels the reminder notification.
 * openSettings records that settings were requested before it opens the app-details page. The
 * other buttons open help pages in a Custom Tab, draft a support email, move to SamsungSupport, or
 * store an opt-out flag and close the screen.
 */
package com.norvano.family360.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.databinding.DataBindingUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.norvano.family360.R
import com.norvano.family360.databinding.XSBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class XiaomiSupport : AppCompatActivity() {

    lateinit var binding : XSBinding

    /**
     * Runs after onCreate, so binding is already set. It also runs again after returning from
     * settings, so the views reflect any change made there.
     */
    override fun onResume() {
        super.onResume()
        if (UserValidation.batteryOptimisationDisabled(this)){
            //Its disabled
            binding.successfullyDisabledOptimization.visibility = View.VISIBLE
            // Shown on every resume while optimisation stays disabled, not just the first time.
            Toast.makeText(this, getString(R.string.you_have_successfully_disabled_battery_optimization_for_family360_there_is_no_need_to_do_it_again), Toast.LENGTH_LONG).show()
            binding.unsuccessfulDisabledOptimization.visibility = View.GONE
            // Stops the battery-optimisation reminder (DBOService, id 578) once optimisation is off.
            UserValidation.cancelNotification(this, 578)
        }
        else{
            binding.successfullyDisabledOptimization.visibility = View.GONE
            binding.unsuccessfulDisabledOptimization.visibility = View.VISIBLE
        }
    }

    /**
     * The flag is stored before the launch, so it is set even when no settings screen can be
     * opened.
     */
    private fun openSettings() {
        Utils.putValue(Constants.calledIgnoreBatteryOptimization,true)
        val intent = Intent()
        // Below API 23 the intent gets no action or data. Any ActivityNotFoundException is caught
        // and shown as a short toast instead of crashing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:$packageName")
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to open settings", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_xiaomi_support)

        binding.openSettings.setOnClickListener {
            openSettings()
        }
        // The anonymous target sets the drawable itself; the resource is nullable, and null clears
        // the image.
        Glide.with(binding.imageI.context)
                .asGif()
                .load("https://media.giphy.com/media/PjJ7HKNy8SBuF4UAC1/giphy.gif")
                .into(object: ImageViewTarget<GifDrawable>(binding.imageI){
                    override fun setResource(resource: GifDrawable?) {
                        binding.imageI.setImageDrawable(resource)
                    }
                })

        Glide.with(binding.imageIi.context)
                .asGif()
                .load("https://media.giphy.com/media/lqe2NWUtmveT3Vr6VC/giphy.gif")
                .into(object: ImageViewTarget<GifDrawable>(binding.imageIi){
                    override fun setResource(resource: GifDrawable?) {
                        binding.imageIi.setImageDrawable(resource)
                    }
                })

        binding.video.setOnClickListener {
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(Constants.xiomiYoutubeLink))
        }





        // Both this button and alternateScreen lead to the same SamsungSupport screen.
        binding.nextScreen.setOnClickListener {
            val intent = Intent(this,SamsungSupport::class.java)
            startActivity(intent)
        }

        binding.alternateScreen.setOnClickListener {
            val intent = Intent(this,SamsungSupport::class.java)
            startActivity(intent)
        }

        binding.moreHelp.setOnClickListener {
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(Constants.websiteLocationFix))
        }


        // Builds a plain-text send intent with a fixed recipient and subject. The body carries the
        // device model so support can tell which phone is affected.
        binding.contactSupport.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:")
            intent.type = "text/plain"
            val to = arrayOf("support@mail.example")
            intent.putExtra(Intent.EXTRA_EMAIL, to)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Unable to turn off battery optimization")
            intent.putExtra(Intent.EXTRA_TEXT, "Model : "+Build.MODEL)
            // The chooser lets the user pick a mail app. The log line runs once the chooser is
            // started, not after an email is actually sent.
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."))
                Log.i("TAG", "Finished sending email...")
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, "Some error occured", Toast.LENGTH_SHORT).show()
            }
        }


        binding.back.setOnClickListener {
            finish()
        }


        // Stores the flag under a literal key rather than a Constants entry, shows a toast about
        // the later option, and closes the screen.
        binding.dontAskAgain.setOnClickListener {
            Utils.putValue("userStoppedRepetitiveNotifs",true)
            Toast.makeText(this, getString(R.string.disable_battery_optimization_later), Toast.LENGTH_LONG).show()
            finish()
        }

    }
}
