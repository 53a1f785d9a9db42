/*
 * Applies the map type picked in a radio group, saves it through the shared preferences editor
 * under Constants.mapType, and closes the dialog. The auto choice installs a camera move listener
 * that switches between normal and hybrid as zoom crosses 16. The caller's FloatRef holds the last
 * zoom that listener handled.
 */
package com.norvano.family360.other

import android.app.Dialog
import android.content.SharedPreferences
import android.widget.RadioGroup
import com.google.android.gms.maps.GoogleMap
import com.norvano.family360.R
import kotlin.jvm.internal.Ref

class MapTypeListener(
    private val map: GoogleMap?,
    private val editor: SharedPreferences.Editor?,
    private val zoomRef: Ref.FloatRef,
    private val dialog: Dialog
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.normal -> {
                map?.mapType = GoogleMap.MAP_TYPE_NORMAL
                editor?.putInt(Constants.mapType, GoogleMap.MAP_TYPE_NORMAL)?.apply()
                // Replacing the camera move listener with an empty one stops any zoom-based
                // switching left over from an earlier auto choice.
                map?.setOnCameraMoveListener { }
            }
            R.id.hybrid -> {
                map?.mapType = GoogleMap.MAP_TYPE_HYBRID
                editor?.putInt(Constants.mapType, GoogleMap.MAP_TYPE_HYBRID)?.apply()
                map?.setOnCameraMoveListener { }
            }
            R.id.auto -> {
                map?.mapType = GoogleMap.MAP_TYPE_NORMAL
                // 487 is stored to mark the auto map type
                editor?.putInt(Constants.mapType, 487)?.apply()
                val zoom = map?.cameraPosition?.zoom
                // Sets the starting type for the current zoom: because the type was just set to
                // normal, a zoom above 16 turns it hybrid at once.
                if (map != null && zoom != null && zoom > 16) {
                    if (map.mapType != GoogleMap.MAP_TYPE_HYBRID)
                        map.mapType = GoogleMap.MAP_TYPE_HYBRID
                    else if (map.mapType != GoogleMap.MAP_TYPE_NORMAL)
                        map.mapType = GoogleMap.MAP_TYPE_NORMAL
                }
                // switch between hybrid and normal as the zoom level crosses 16
                map?.setOnCameraMoveListener {
                    val currentZoom = map.cameraPosition.zoom
                    // Skips camera moves that leave zoom unchanged, such as pans. For example,
                    // going from zoom 15.5 to 16.2 switches to hybrid and stores 16.2, while
                    // exactly 16 counts as normal.
                    if (currentZoom != zoomRef.element) {
                        if (currentZoom > 16) {
                            if (map.mapType != GoogleMap.MAP_TYPE_HYBRID)
                                map.mapType = GoogleMap.MAP_TYPE_HYBRID
                        } else {
                            if (map.mapType != GoogleMap.MAP_TYPE_NORMAL)
                                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                        }
                        zoomRef.element = currentZoom
                    }
                }
            }
        }
        // Runs for every checked id, so the dialog closes even for ids not matched above.
        dialog.dismiss()
    }
}
