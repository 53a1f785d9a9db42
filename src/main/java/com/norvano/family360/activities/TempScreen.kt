/*
 * Shows a notice screen that has an action button and a skip button leading to MainActivity.
 * onCreate fills defaults and handlers from the intent, then resolves /importantNotice and calls
 * initViews. initViews attaches a listener that refills the views with each delivered model and
 * may replace the action button's handler. The listener is kept so onStop can detach it.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.databinding.DataBindingUtil
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelTempScreenInfo
import com.norvano.family360.databinding.TempBinding
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class TempScreen : AppCompatActivity() {

    lateinit var ref: DatabaseReference
    /**
     * Null until initViews stores what Presenter returns.
     */
    var listener: ValueEventListener? = null
    lateinit var binding: TempBinding

    private fun initViews(){
        // A null response leaves the screen unchanged, and the error string is not shown.
        listener = Presenter.taskForContinuousData(ref,ModelTempScreenInfo::class.java){ resp:ModelTempScreenInfo?, error: String? ->
            resp?.let {
                println("the response values are ${resp.subText} ${resp.text} ${resp.actionText} and ${resp.skippable}")

                binding.heading.text=resp.text
                binding.subtext.text=resp.subText
                binding.action.text=resp.actionText

                // Replaces the plain subtext set above with parsed HTML; compact mode needs API
                // 24, and older devices use the deprecated one-argument form.
                if(resp.richContent){
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                        binding.subtext.text = Html.fromHtml(resp.subText, Html.FROM_HTML_MODE_COMPACT)
                    }else{
                        @Suppress("DEPRECATION")
                        binding.subtext.text = Html.fromHtml(resp.subText)
                    }
                }
                if(resp.skippable) binding.skip.visibility = View.VISIBLE else binding.skip.visibility = View.GONE

                // For openUrl and oneTimeInfo the new handler replaces the custom-tab handler from
                // onCreate; any other action keeps it.
                when(resp.action){
                    "openUrl"->{
                        binding.action.setOnClickListener {
                            // A model without a link makes the click do nothing.
                            resp.link?.let { link -> UserValidation.openLink(this,link) }
                        }
                    }
                    "oneTimeInfo"->{
                        binding.action.setOnClickListener {
                            binding.skip.visibility = View.GONE
                            startActivity(Intent(this,MainActivity::class.java))
                            Utils.putValue("skinMainActivity",false)
                            finish()
                        }
                    }
                    else->{}
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_temp_screen)

        // Falls back to a fixed address when the intent has no url extra.
        var url = intent.getStringExtra("url") ?: "https://play.google.com/store/apps/details?id=com.norvano.family360&hl=en_IN"
        val infoText = intent.getStringExtra("infoText")

        // The heading stays hidden, but later database values can overwrite this subtext.
        infoText?.let {
            binding.heading.visibility = View.GONE
            binding.subtext.text = infoText
        }

        binding.action.setOnClickListener {
            val customTabs = CustomTabsIntent.Builder()
            customTabs.addDefaultShareMenuItem()
            customTabs.build().launchUrl(this, Uri.parse(url))
        }

        // Matches the oneTimeInfo handler: it opens MainActivity, stores false under the same key
        // and finishes.
        binding.skip.setOnClickListener {
            startActivity(Intent(this,MainActivity::class.java))
            Utils.putValue("skinMainActivity",false)
            finish()
        }

        // Must precede initViews, which reads the lateinit ref.
        ref = References.getUrl("/importantNotice")
        initViews()
    }

    override fun onStop() {
        super.onStop()
        // Detaching stops further database updates from reaching the views.
        listener?.let {
            ref.removeEventListener(it)
        }
    }
}
