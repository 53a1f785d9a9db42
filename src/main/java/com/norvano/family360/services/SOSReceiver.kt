/*
 * Handles the broadcast by sending the help message to all at once; nothing in the intent is read.
 */
package com.norvano.family360.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvano.family360.other.Utils

/**
 * The "send SOS" action of the feeling-unsafe notification: sends the help message to the circle
 * at once, without the countdown screen.
 */
class SOSReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Utils.sendHelpMessageToAll()
    }
}
