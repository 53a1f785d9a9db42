/*
 * Routes the app launch to the first screen, and finishes itself on every path so it does not stay
 * on the back stack. An ended trial takes priority and opens the trial screen. Otherwise, a saved
 * skin flag together with an unchanged version code opens TempScreen. Failing that, the intro runs
 * on first launch, or else the main screen opens.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.other.SliderIntro.PreferenceManager
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("Splash Activity", "Hello from Family360")
        super.onCreate(savedInstanceState)
        val shouldEnd = UserValidation.trialEnded()
        if (shouldEnd) {
            startActivity(Intent(this, StartLimitedTrial::class.java).putExtra("changeTrialScreenData", true))
            finish()
        } else {
            // A missing stored version reads as -1. After an update the stored and current codes
            // differ, so the flow falls through to the intro or main check.
            val oldVersion = Utils.getPrefs().getInt("latestVersionCode", -1)
            val currentVersion = Utils.currentVersionCode()
            println("The values are ${Utils.getBoolFromPrefs("skinMainActivity")} and $oldVersion and $currentVersion")
            if (Utils.getBoolFromPrefs("skinMainActivity") && (oldVersion == currentVersion))
            {
                startActivity(Intent(this, TempScreen::class.java))
                finish()
            } else {
                val preferenceManager = PreferenceManager(this)
                if (preferenceManager.isFirstTimeLaunch()) {
                    startActivity(Intent(this, IntroActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }
    }
}
