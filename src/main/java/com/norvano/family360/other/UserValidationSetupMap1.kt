/*
 * A stateless singleton camera-move listener whose callback does nothing when the map camera
 * moves.
 */
package com.norvano.family360.other

import com.google.android.gms.maps.GoogleMap

internal object UserValidationSetupMap1 : GoogleMap.OnCameraMoveListener {
  override fun onCameraMove() {}
}
