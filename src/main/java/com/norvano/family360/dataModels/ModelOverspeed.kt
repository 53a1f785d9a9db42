/*
 * Stores one member's overspeed alert settings; speedLimit defaults to 1000 and speedInMps to
 * 17.68, and only the constructor can set uid and euid.
 */
package com.norvano.family360.dataModels

class ModelOverspeed() {
    var name: String? = null
    var imageUrl: String? = null
    var uid: String? = null
        private set
    var euid: String? = null
        private set
    var speedLimit: Int = 1000
    var speedInMps:Double? = 17.68
    var isAlertEnabled: Boolean = false

    constructor( name: String?,  imageUrl: String?,  speedInMps: Double,  alertEnabled: Boolean,  uid: String?,  euid: String?) : this() {
        this.name = name
        this.imageUrl = imageUrl
        // Sets speedLimit back to 1000 whatever the other arguments are.
        this.speedLimit= 1000
        this.speedInMps = speedInMps
        this.isAlertEnabled = alertEnabled
        this.uid = uid
        this.euid = euid
    }
}
