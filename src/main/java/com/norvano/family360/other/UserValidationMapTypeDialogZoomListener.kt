/*
 * A camera listener that switches between the hybrid and normal map types at zoom 16. The last
 * zoom seen is kept in a FloatRef the caller owns.
 */
package com.norvano.family360.other

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.Ref

internal class UserValidationMapTypeDialogZoomListener(
  private val map: GoogleMap,
  private val zoomRef: Ref.FloatRef
) : GoogleMap.OnCameraMoveListener {

  /**
   * Zoom above 16 selects hybrid, otherwise normal; the stored zoom keeps repeat events at the
   * same zoom from touching mapType.
   */
  override fun onCameraMove() {
    val zoom = map.cameraPosition.zoom
    // The FloatRef starts at whatever the caller set, so a first move at exactly that zoom leaves
    // the type as it is.
    if (zoom != zoomRef.element) {
      if (zoom > 16) {
        // The type is written only when it differs, so it changes once each time the zoom crosses
        // 16, not on every move.
        if (map.mapType != GoogleMap.MAP_TYPE_HYBRID)
          map.mapType = GoogleMap.MAP_TYPE_HYBRID
      } else {
        if (map.mapType != GoogleMap.MAP_TYPE_NORMAL)
          map.mapType = GoogleMap.MAP_TYPE_NORMAL
      }
      zoomRef.element = zoom
    }
  }

}
