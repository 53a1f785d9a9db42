/*
 * Turns a Location into a one-line street address on the IntentService worker thread and reports
 * back through the ResultReceiver supplied in the same intent. onHandleIntent reads the location,
 * receiver, uid and savePlace flag, then asks Geocoder for at most one match. It calls
 * deliverResultToReceiver with code 1 and the first address line, or with code 0 and the
 * unknown_address text. The location, uid and savePlace flag are echoed back unchanged so the
 * receiver can match the answer to its request.
 */
package com.norvano.family360.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import com.norvano.family360.R
import com.norvano.family360.other.Constants
import java.io.IOException
import java.util.Locale

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class FetchAddressForHistoryIntentService : IntentService("History Address") {
  /**
   * Set per intent in onHandleIntent and read by deliverResultToReceiver; a request without the
   * receiver extra makes the !! there throw.
   */
  private var mReceiver: ResultReceiver? = null

  companion object {
    private val TAG = FetchAddressIntentService::class.java.simpleName
  }

  override fun onHandleIntent(intent: Intent?) {

    val geocoder = Geocoder(this,
                            Locale.getDefault())

    // Get the location passed to this service through an extra.
    val location: Location?
    val uid: String?
    val savePlace: Boolean
    if (intent != null) {
        location = intent.getParcelableExtra<Location>(
            "CURRENT_LOCATION_LOCATION_DATA_EXTRA")
        mReceiver = intent.getParcelableExtra<ResultReceiver>(
            "CURRENT_LOCATION_RECEIVER")
        uid = intent.getStringExtra("UID")
        savePlace = intent.getBooleanExtra(Constants.savePlace, false)
    } else {
        // With no intent, no geocoding is attempted and the failure path below runs with a null
        // location.
        uid = ""
        location = null
        savePlace = false
    }

    var errorMessage = ""

    var addresses: List<Address>? = null

    if (location != null) {
        try {

            addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                // Just get one address.
                1)

        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            errorMessage = "service not available"
            Log.e(TAG, errorMessage, ioException)

        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid lat long used"
            Log.e(TAG, "$errorMessage. " +
                    "Latitude = ${location.latitude}, Longitude = " +
                    "${location.longitude}", illegalArgumentException)
        }
    }

    // Handle case where no address was found.

    if (addresses == null || addresses.isEmpty()) {
        // A message already set by a caught exception is kept; the generic message is logged only
        // when Geocoder returned nothing without throwing.
        if (errorMessage.isEmpty()) {
            errorMessage += ("no address found")
            Log.e(TAG, errorMessage)
        }
        deliverResultToReceiver(0,
                                location,
            uid,
            this.resources.getString(R.string.unknown_address), savePlace)
    } else {
        val address = addresses[0].getAddressLine(0)
        Log.i(TAG, "address found")
        deliverResultToReceiver(1,
                                location,
            uid,
                                address, savePlace)
    }
  }

  private fun deliverResultToReceiver(resultCode: Int, location: Location?, uid: String?,
                                      address: String, savePlace: Boolean) {
    val bundle = Bundle().apply {
      putParcelable("MODEL_LOCATION", location)
      putString("UID", uid)
      putString("ADDRESS", address)
      putBoolean(Constants.savePlace, savePlace)
    }
    mReceiver!!.send(resultCode, bundle)
  }
}
