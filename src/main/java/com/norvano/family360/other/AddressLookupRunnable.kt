/*
 * Turns a location into a one-line street address on whichever thread runs it, because
 * Geocoder.getFromLocation blocks while it looks the address up. The callback gets the first
 * address line when a match exists, and otherwise gets the app's unknown_address text.
 */
package com.norvano.family360.other

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log

import com.norvano.family360.R

import java.util.Locale

internal class AddressLookupRunnable(
    private val context: Context, private val location: Location,
    private val callback: (address: String) -> Unit
) : Runnable  {

    override fun run() {
        val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

        try {
            // This asks for at most one match, so only index 0 is ever read.
            val addresses: List<Address>? =
                geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses == null || addresses.isEmpty()) {
                print("no address found")
                callback.invoke(context.getString(R.string.unknown_address))
            } else {
                try {
                    callback.invoke(addresses[0].getAddressLine(0))
                } catch (e: IndexOutOfBoundsException) {
                    callback.invoke(context.getString(R.string.unknown_address))
                }
            }
        } catch (e: Exception) {
            // Geocoder throws IllegalArgumentException for out-of-range coordinates and
            // IOException when lookup is unavailable; both are logged with the coordinates before
            // falling back.
            Log.e(
                Utils::class.java.simpleName,
                "invalid lat long used. Latitude = " + location.latitude + ", Longitude = " + location.longitude,
                e
            )
            callback.invoke(context.getString(R.string.unknown_address))
        }

    }
}
