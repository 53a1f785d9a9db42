/*
 * Animates a map marker from where it is now to a target position. A runnable is posted to the
 * main looper and re-posts itself; each run turns elapsed time into a 0..1 fraction, eases it, and
 * asks the given interpolator for the marker's new position.
 */
package com.norvano.family360.other

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

object MarkerAnimation {
    private const val DURATION_MS = 3000f

    /**
     * Slides the marker to finalPosition over 3 s, easing in and out, with a frame about every
     * 16 ms on the main looper.
     */
    fun animateMarkerToGB(marker: Marker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {
        // The start is taken once, so every frame interpolates from the same origin rather than
        // from the marker's already moved position.
        val startPosition = marker.position
        val handler = Handler(Looper.getMainLooper())
        val start = SystemClock.uptimeMillis()
        val easing = AccelerateDecelerateInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                // For example, 1500 ms after the start gives t = 0.5, and the cap keeps the last
                // frame exactly on finalPosition.
                val t = ((SystemClock.uptimeMillis() - start) / DURATION_MS).coerceAtMost(1f)
                marker.position = latLngInterpolator.interpolate(easing.getInterpolation(t), startPosition, finalPosition)
                // Re-posting stops after the frame at t = 1; a second call starts its own loop,
                // which runs alongside any loop already going.
                if (t < 1f) handler.postDelayed(this, 16)
            }
        })
    }
}
