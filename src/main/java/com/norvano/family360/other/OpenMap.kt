/*
 * Hands a URL string to the system as a view intent and lets it choose the app.
 */
package com.norvano.family360.other

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a maps address, such as Constants.geoOpen + "latitude,longitude", in whatever app handles
 * it.
 */
fun openMap(url: String, context: Context) {
    // startActivity throws ActivityNotFoundException when no installed app handles the URI.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
