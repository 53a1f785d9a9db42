/*
 * Reverse geocodes a location that arrives as Gson JSON of ModelLocation, writes the address into
 * that object and returns it as JSON to the ResultReceiver from the intent. onHandleIntent decodes
 * the extras and asks Geocoder for one address. On failure it stores the unknown_address text and
 * sends result code 0; otherwise it stores the first address line and sends code 1. When
 * ONLY_LAST_LOCATION is set, the address is wrapped in the GPS-disabled "last seen at" text.
 * Intents are handled one at a time on the IntentService worker thread.
 */
package com.norvano.family360.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import com.google.gson.Gson
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelLocation
import java.io.IOException
import java.util.Locale

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class FetchAddressIntentService : IntentService("Location Service") {
    private var mReceiver: ResultReceiver? = null

    companion object {
        private val TAG = FetchAddressIntentService::class.java.simpleName
    }

    override fun onHandleIntent(intent: Intent?) {

        val geocoder = Geocoder(this,
                Locale.getDefault())

        // Get the location passed to this service through an extra.
        val currentLocation: ModelLocation?
        val uid: String
        val onlyLastLocationActual: Boolean
        if (intent != null) {
            val currentJsonLocation = intent.getStringExtra(
                    "CURRENT_LOCATION_LOCATION_DATA_EXTRA")

            // Gson returns null for a null JSON string, so a missing extra leads to the failure
            // path below.
            currentLocation =
                    Gson().fromJson(currentJsonLocation, ModelLocation::class.java)

            mReceiver = intent.getParcelableExtra<ResultReceiver>(
                    "CURRENT_LOCATION_RECEIVER")

            // Calling toString on a missing extra yields the text "null" rather than a null uid.
            uid = intent.getStringExtra("UID").toString()

            onlyLastLocationActual = intent.getBooleanExtra("ONLY_LAST_LOCATION", false)
        } else {
            uid = ""
            currentLocation = null
            onlyLastLocationActual = false
        }

        var errorMessage = ""

        var addresses: List<Address>? = null


        if (currentLocation != null) {
            try {

                addresses = geocoder.getFromLocation(
                        currentLocation.latitude,
                        currentLocation.longitude,
                        // Just get one address.
                        1)

            } catch (ioException: IOException) {
                // Catch network or other I/O problems.
                errorMessage = "service not available"

            } catch (illegalArgumentException: IllegalArgumentException) {
                // Catch invalid latitude or longitude values.
                errorMessage = "invalid lat long used"
                Log.e(TAG, "$errorMessage. " +
                        "Latitude = ${currentLocation.latitude}, Longitude = " +
                        "${currentLocation.longitude}", illegalArgumentException)
            }
        }

        // Handle case where no address was found.

        if (addresses == null || addresses.isEmpty()) {
            if (errorMessage.isEmpty()) {
                errorMessage += ("no address found")
                Log.e(TAG, errorMessage)
            }
            // With a null location the assignment is skipped and the receiver still gets result
            // code 0.
            currentLocation?.address = this.resources.getString(R.string.unknown_address)
            deliverResultToReceiver(0,
                    currentLocation,
                    uid)

        } else {

            val address = addresses[0]

            var finalAddress = address.getAddressLine(0)
            if (onlyLastLocationActual) {
                finalAddress = this.getString(R.string.gps_locations_disabled_last_seen_at, finalAddress)
            }
            Log.i(TAG, "address found")
            // Non-null here because addresses is only assigned inside the currentLocation null
            // check.
            currentLocation!!.address = finalAddress
            deliverResultToReceiver(1,
                    currentLocation,
                    uid
            )
        }
    }

    private fun deliverResultToReceiver(resultCode: Int, location: ModelLocation?, uid: String?) {
        val gson = Gson()

        val bundle = Bundle()
        val locationJson = gson.toJson(location)

        // Gson renders a null location as the text "null", so the bundle is sent on every call,
        // including the code 0 path without a location.
        if (locationJson != null) {
            bundle.putString("MODEL_LOCATION", locationJson)
            bundle.putString("UID", uid)
            mReceiver!!.send(resultCode, bundle)
        }
    }
}
