/*
 * Reads every field from the launching intent once in onCreate and fills the views. The title
 * doubles as the member's name for chat and history, and uid picks the member for chat, history
 * and live tracking. The place row appears only when the geofenceId extra matches a cached place.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.norvano.family360.R
import com.norvano.family360.databinding.FullScreenNotifBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

/**
 * The full-screen alert FMS opens for a circle message (extras body, title, img, timestamp,
 * geofenceId, uid, spaceType, all strings), also over the lock screen, with the member's chat,
 * history, live tracking and the way to the place the alert is about.
 */
class FullScreenActivity : AppCompatActivity() {

    lateinit var binding: FullScreenNotifBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions get neither
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_full_screen)
        val title = intent.getStringExtra("title")
        val uid = intent.getStringExtra("uid")
        binding.title.text = title
        binding.body.text = intent.getStringExtra("body")
        val timestamp = intent.getStringExtra("timestamp")
        // A numeric timestamp becomes a time-ago text; anything that isn't a number is shown as
        // received, and a missing one leaves the text null.
        binding.timestamp.text = timestamp?.toLongOrNull()?.let { UserValidation.getTimeAgo(it) } ?: timestamp
        // Without an img extra the image view keeps whatever the layout gives it.
        intent.getStringExtra("img")?.let { Glide.with(binding.image.context).load(it).into(binding.image) }

        binding.closeScreen.setOnClickListener { finish() }
        binding.settings.setOnClickListener { startActivity(Intent(this, Settings::class.java)) }
        binding.manageAlerts.setOnClickListener { startActivity(Intent(this, PlacesList::class.java)) }
        binding.chat.setOnClickListener {
            startActivity(Intent(this, ChatFullScreen::class.java).putExtra(Constants.sendToUid, uid)
                .putExtra(Constants.isAGroup, false).putExtra(Constants.sendToName, title))
        }
        binding.history.setOnClickListener {
            startActivity(Intent(this, LocationHistoryOnMap::class.java)
                .putExtra(Constants.touchedUserId, uid).putExtra(Constants.touchedUserName, title))
        }
        binding.realtimeTracking.setOnClickListener { UserValidation.startRealtimeTracking(this, uid) }

        // The place of a place alert: distance from here, and the way there on the map.
        val place = Utils.loadCachePlaces().find { it.geofenceId == intent.getStringExtra("geofenceId") }
        // Without a matching cached place, the distance row, its icon and the navigate button are
        // all hidden.
        if (place != null) {
            UserValidation.setUpDistanceinfo(LatLng(place.latitude, place.longitude), binding.distance, false, this)
            // performClick runs whatever click listener the distance view has, so navigate behaves
            // like tapping the distance.
            binding.navigate.setOnClickListener { binding.distance.performClick() }
        } else {
            binding.navigate.visibility = View.GONE
            binding.distance.visibility = View.GONE
            binding.distanceLogo.visibility = View.GONE
        }
    }
}
