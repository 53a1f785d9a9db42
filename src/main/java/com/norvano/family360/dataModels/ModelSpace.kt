/*
 * Holds one shared space entry: the owner's name and image, data, a timestamp map, uid and vehicle
 * number, which only the full constructor or reflection can set.
 */
package com.norvano.family360.dataModels

import java.util.HashMap

class ModelSpace() {
    var userName: String? = null
        private set
    var userImageUrl: String? = null
        private set
    var data: String? = null
        private set
    var updateTimeStamp: HashMap<String, Any>? = null
        private set
    var uid: String? = null
        private set
    var vehicleNumber: String? = null
        private set
    /**
     * Stays -1 when the no-argument constructor builds the object; it is the only field here with
     * a public setter.
     */
    var spaceType: Int = -1

    constructor(userName: String?,  userImageUrl: String?,  data: String?,  updateTimeStamp: HashMap<String, Any>?,  uid: String?,  vehicleNumber: String?,  spaceType: Int) : this() {
        this.userName = userName
        this.userImageUrl = userImageUrl
        this.data = data
        this.updateTimeStamp = updateTimeStamp
        this.uid = uid
        this.vehicleNumber = vehicleNumber
        this.spaceType = spaceType
    }
}
