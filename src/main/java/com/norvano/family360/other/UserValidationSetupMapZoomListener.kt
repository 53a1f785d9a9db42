/*
 * Performs the same hybrid/normal switch at zoom 16 as the map-type dialog listener, except that
 * the camera position is read through a null check.
 */
package com.norvano.family360.other

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.Ref

internal class UserValidationSetupMapZoomListener(
  private val map: GoogleMap,
  private val zoomRef: Ref.FloatRef
) : GoogleMap.OnCameraMoveListener {

  /**
   * Above zoom 16 the map turns hybrid, at 16 or below normal; e.g. 16.5 is hybrid and 16.0
   * normal. A null cameraPosition changes nothing.
   */
  override fun onCameraMove() {
    val zoom = map.cameraPosition?.zoom
    // With a null zoom this comparison is true, but the let below skips the null, so no type
    // changes and nothing is stored.
    if (zoom != zoomRef.element)
      zoom?.let {
        if (it > 16){
          // The type is written only when it would change, which avoids re-setting the map on
          // every camera event.
          if (map.mapType != GoogleMap.MAP_TYPE_HYBRID)
          map.mapType = GoogleMap.MAP_TYPE_HYBRID
        }else{
          if(map.mapType != GoogleMap.MAP_TYPE_NORMAL)
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
        // Remember the zoom so the map type is only switched when the zoom changes
        zoomRef.element = it
      }
  }

}
