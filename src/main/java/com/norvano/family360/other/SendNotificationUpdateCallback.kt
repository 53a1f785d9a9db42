/*
 * Callback for the update request; it ignores both success and response.
 */
package com.norvano.family360.other

internal object SendNotificationUpdateCallback : (Boolean, String?) -> Unit
{

    override fun invoke(success:Boolean, response:String?) {
    }
}
