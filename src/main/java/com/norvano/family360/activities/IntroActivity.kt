/*
 * Runs a first-launch intro built on AppIntro. Returning users go straight to the login screen.
 * New users see three slides and, until a language has been picked once, a language chooser.
 * Picking a language stores the choice in shared preferences, switches the resources' locale and
 * restarts this activity so the slides reload in that language. Done and Skip both mark the first
 * launch as finished and open the login screen.
 */
package com.norvano.family360.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.norvano.family360.R
import com.norvano.family360.other.SliderIntro.PreferenceManager
import com.norvano.family360.other.SliderIntro.SampleSlide
import com.norvano.family360.other.Utils
import java.util.Locale

class IntroActivity : AppIntro() {
    /**
     * Assigned in onCreate before any other use, so launchHomeScreen's non-null assertion holds
     * only for calls made after onCreate has run.
     */
    private var prefManager: PreferenceManager? = null
    var languageDialog: AlertDialog? = null

    /**
     * Clears the first-launch flag before opening LoginActivity, so the next onCreate skips the
     * slides; finishing keeps the intro off the back stack.
     */
    private fun launchHomeScreen() {
        prefManager!!.isFirstTimeLaunch = false
        startActivity(Intent(this@IntroActivity, LoginActivity::class.java))
        finish()
    }

    private fun selectLanguageDialog() {

        // The order must match the indices handled in onClick and the indices into
        // Utils.getLanguagesList(), because setLocale stores list entry i. For example, tapping
        // "Deutsche" gives which 2, which gives code "de" and index 2.
        val languageNames = arrayOf<CharSequence>(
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

        //AlertDialog builder
        val builder = AlertDialog.Builder(this@IntroActivity)
        //Title
        builder.setTitle(R.string.select_language)
        // Preselects the saved languageIndex, or row 0 (English) when nothing is stored yet.
        builder.setSingleChoiceItems(
            languageNames,
            Utils.getPrefs().getInt("languageIndex", 0),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Each row passes its language code and its own row number; row 3 uses "in",
                    // the Locale code for Indonesian.
                    when (which) {
                        0 -> {
                            setLocale("en", 0)
                        }
                        1 -> {
                            setLocale("fr", 1)
                        }
                        2 -> {
                            setLocale("de", 2)
                        }
                        3 -> {
                            setLocale("in", 3)
                        }
                        4 -> {
                            setLocale("hi", 4)
                        }
                        5 -> {
                            setLocale("it", 5)
                        }
                        6 -> {
                            setLocale("ja", 6)
                        }
                        7 -> {
                            setLocale("ko", 7)
                        }
                        8 -> {
                            setLocale("pt", 8)
                        }
                        9 -> {
                            setLocale("ru", 9)
                        }
                        10 -> {
                            setLocale("es", 10)
                        }
                        11 -> {
                            setLocale("th", 11)
                        }
                        12 -> {
                            setLocale("tr", 12)
                        }
                        13 -> {
                            setLocale("vi", 13)
                        }
                    }
                    // By this point setLocale has already started a new IntroActivity and finished
                    // this one, so this only closes the dialog still attached to it.
                    languageDialog?.dismiss()
                }
            })
        //creating alert dialog
        languageDialog = builder.create()
        //Showing the alert dialog
        languageDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checking for first time launch
        prefManager = PreferenceManager(this)
        // On a non-first launch, returning here stops slide setup on an activity that is already
        // finishing.
        if (!prefManager!!.isFirstTimeLaunch) {
            launchHomeScreen()
            finish()
            return
        }

        // Adding few slides to the intro
        addSlide(SampleSlide.newInstance(R.layout.slide_screen1))
        addSlide(SampleSlide.newInstance(R.layout.slide_screen2))
        addSlide(SampleSlide.newInstance(R.layout.slide_screen3))
        setBarColor(Color.parseColor("#7A5BFE"));
        setSeparatorColor(Color.parseColor("#7A5BFE"));
        // ShownLanguage becomes true on any choice in setLocale, so the restarted activity does
        // not show the chooser again.
        if (!Utils.getBoolFromPrefs("ShownLanguage")) selectLanguageDialog()
    }

    override fun onDonePressed() {
        // Do something when users tap on Done button.
        super.onDonePressed()
        // Done and Skip share the same exit, so either one clears the first-launch flag.
        launchHomeScreen()

    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        // Do something when users tap on Skip button.
        launchHomeScreen()
    }

    /**
     * Saves the choice under four keys: the flag, the language name, the code and the index. Then
     * it applies the locale to the resources' configuration and restarts; i must be a valid index
     * into Utils.getLanguagesList().
     */
    fun setLocale(lang: String?, i: Int) {
        Utils.putValue("ShownLanguage", true)
        Utils.putStringValue("currentLanguage", Utils.getLanguagesList()[i])
        Utils.putStringValue("locale", lang)
        Utils.getPrefs().edit().putInt("languageIndex", i).apply()
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        // Starting a fresh IntroActivity and finishing this one makes the slides inflate again
        // with the updated locale.
        val refresh =
            Intent(this, IntroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(refresh)
        finish()
    }

}
