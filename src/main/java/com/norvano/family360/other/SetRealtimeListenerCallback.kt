/*
 * Callback for setting a realtime listener; it ignores both success and uid.
 */
package com.norvano.family360.other

internal object SetRealtimeListenerCallback : (Boolean, String?) -> Unit
{
    override fun invoke(success:Boolean, uid:String?) {
    }
}
