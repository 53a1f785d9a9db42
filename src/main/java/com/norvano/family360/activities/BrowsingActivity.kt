/*
 * Opens the URL from the "link" extra in a Custom Tab with the default share item. Without that
 * extra, nothing is launched and only the layout is shown.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.norvano.family360.R

class BrowsingActivity : AppCompatActivity() {
    /**
     * Back always starts MainActivity and finishes this screen instead of returning to the
     * previous one.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browsing)

        Log.e("TAG", "Came there")

        val url = intent.getStringExtra("link")

        url?.let {

            val builder = CustomTabsIntent.Builder()

            builder.addDefaultShareMenuItem()
            builder.build().launchUrl(this@BrowsingActivity, Uri.parse(it))

        }


    }

}
