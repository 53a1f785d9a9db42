/*
 * A click listener that holds one Location and a context; on click it shows that point in a maps
 * app.
 */
package com.norvano.family360.other

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View

internal class UserValidationOpenDistanceInMaps(
  private val location: Location,
  private val context: Context
) : View.OnClickListener {

  /**
   * Builds a maps query of the form "q=loc:latitude,longitude" and opens it with whatever app
   * handles ACTION_VIEW.
   */
  override fun onClick(v: View?) {
    // The loc: prefix asks for a pin at the exact coordinates rather than a search for a place
    // name.
    val uri = "http://maps.google.com/maps?q=loc:" +
      "${location.latitude}," + "${location.longitude}"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // Throws ActivityNotFoundException when no app can handle the URI.
    context.startActivity(intent)
  }

}
