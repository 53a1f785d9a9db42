/*
 * Callback for sending a notification to all; it ignores both arguments.
 */
package com.norvano.family360.other

internal object SendNotificationToAllCallback : (Boolean, String?) -> Unit {

    override fun invoke(success:Boolean, center:String?) {
    }
}
