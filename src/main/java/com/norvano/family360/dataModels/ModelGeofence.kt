/*
 * Serializable geofence holding name, id, centre, radius, creator and an icon code.
 */
package com.norvano.family360.dataModels

import java.io.Serializable

class ModelGeofence(var placeName:String,
                    var geofenceId:String,
                    var latitude: Double,
                    var longitude: Double,
                    var radius: Float,
                    var creatorsId: String?,
                    var creatorsName: String?,var iconCode: Int=0

) : Serializable {

    /**
     * The no-argument constructor fills required fields with fixed markers and leaves the icon
     * code at 0.
     */
    constructor() : this("na", "na", -1.0, -1.0, 0f, null, null)

}
