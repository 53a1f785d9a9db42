/*
 * When value is non-null, writes the space at the given key under the uid's circle spaces path, as
 * one update from the base reference. A null value sends nothing, and center is never read.
 */
package com.norvano.family360.other

import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelSpace

internal class SendNotificationToUidCallback(
    private val space:ModelSpace, private val uid:String, private val key:String
) : (String?, String?) -> Unit {

    override fun invoke(value:String?, center:String?) {
        if(value != null){
            val updateMap = HashMap<String,Any>()
            // The map key is a path: key k1 becomes the circleSpaces(uid) path plus /k1, so only
            // that child is replaced.
            updateMap["${References.circleSpaces(uid)}/$key"] = space
            println("Sending notification to uid $uid")
            Presenter.taskForUPDATERequest(References.baseRef(),updateMap, SendNotificationUpdateCallback)
        }
    }
}
