/*
 * Builds the message JSON and reads the stored key on the caller's thread, then moves only the
 * network post to a new thread. Callers therefore never block and never get a result or an error
 * back; the outcome shows only in the log.
 */
package com.norvano.family360.services.SendFCM

import android.util.Log
import com.google.firebase.messaging.LocalFcmServer
import com.norvano.family360.other.Utils
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Posts an FCM message in the legacy HTTP format, {"to":"/topics/<to>","data":{...}}, to the send
 * endpoint (LocalFcmServer.url(), set by the system property fcm.local.port) on a background thread.
 * The server key the app stores (pref "serverKey") goes in the Authorization header.
 * withNotification also adds a notification block with the data's title and body (devices that only
 * show notification messages, e.g. "Apple"); highPriority asks for immediate delivery.
 */
class FCMUtils {

    fun makeMessage(to: String, data: JSONObject, withNotification: Boolean = false, highPriority: Boolean = false) {
        val message = JSONObject().put("to", "/topics/$to").put("data", data)
        if (withNotification)
            message.put("notification", JSONObject().put("title", data.optString("title")).put("body", data.optString("body")))
        if (highPriority) message.put("priority", "high")
        // This is read before the thread starts. If no key is stored, the request goes out without
        // an Authorization header.
        val serverKey = Utils.getStringValue("serverKey", null)
        thread {
            try {
                val connection = URL(LocalFcmServer.url()).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                if (serverKey != null) connection.setRequestProperty("Authorization", "key=$serverKey")
                // Writing the body and then reading responseCode is what sends the request and
                // waits for the reply; use closes the stream even if the write throws.
                connection.outputStream.use { it.write(message.toString().toByteArray()) }
                Log.i(TAG, "FCM message to $to answered ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                // Any failure, such as a bad URL or no network, is only logged, and the message is
                // not retried.
                Log.e(TAG, "FCM message to $to failed", e)
            }
        }
    }

    companion object {
        private const val TAG = "FCMUtils"
    }
}
