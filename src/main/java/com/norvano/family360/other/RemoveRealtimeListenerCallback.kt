/*
 * Callback for removing a realtime listener; it ignores both status and uid.
 */
package com.norvano.family360.other

internal object RemoveRealtimeListenerCallback : (Boolean, String?) -> Unit {
    override fun invoke(status:Boolean, uid:String?) {}
}
