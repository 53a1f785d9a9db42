/*
 * Carries one member's current location and device status, and is serializable both by Java
 * serialization and by Gson. Unlike the history record, most fields here are written under their
 * full names and accept a one-letter alternate on read, while the last four are written under
 * short keys and accept full names. Fields with private setters can be assigned only inside the
 * class or by Gson's reflective field access.
 */
package com.norvano.family360.dataModels

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

class ModelLocation : Serializable {
    @SerializedName(value="uid",alternate=arrayOf("u")) var uid: String?=null
        private set
    @SerializedName(value="longitude",alternate=arrayOf("l")) var longitude: Double = 0.0
    @SerializedName(value="latitude",alternate=arrayOf("m")) var latitude:Double=0.0
    @SerializedName(value="userImageUrl",alternate=arrayOf("i")) var userImageUrl: String?=null
        private set
    @SerializedName(value="userName",alternate=arrayOf("z")) var userName: String?=null
        private set
    @SerializedName(value="updateTimeStamp",alternate=arrayOf("t")) var updateTimeStamp: HashMap<String, Long>?=null
        private set
    @SerializedName(value="speed",alternate=arrayOf("v")) var speed: Double = 0.0
        private set
    @SerializedName(value="accuracy",alternate=arrayOf("a")) var accuracy: Float=0f
    @SerializedName(value="battery",alternate=arrayOf("b")) var battery: String?=null
        private set
    @SerializedName(value="manufacturer",alternate=arrayOf("n")) var manufacturer: String?= null
    @SerializedName(value="address",alternate=arrayOf("d")) var address: String?=null
    @SerializedName(value="ls",alternate=arrayOf("locationSharing")) var sharingLocation: Boolean?=true
    @SerializedName(value="ml",alternate=arrayOf("mockedLocation")) var mockedLocation: Boolean?=false
    @SerializedName(value="eC",alternate=arrayOf("errorCode")) var errorCode: Int?=0
    @SerializedName(value="eM",alternate=arrayOf("errorMessage")) var errorMessage: String?=null

    /**
     * Takes speed as a Float and widens it to Double; address, sharingLocation, mockedLocation,
     * errorCode and errorMessage keep their defaults of null, true, false, 0 and null.
     */
    constructor(uid: String?, longitude: Double, latitude: Double, userName: String?, userImageUrl: String?, updateTimeStamp: HashMap<String, Long>?, speed: Float, accuracy: Float, batteryStat: String?, manufacturer: String?) {
        this.uid = uid
        this.longitude = longitude
        this.latitude = latitude
        this.userImageUrl = userImageUrl
        this.userName = userName
        this.updateTimeStamp = updateTimeStamp
        this.speed = speed.toDouble()
        this.accuracy = accuracy
        this.battery = batteryStat
        this.manufacturer =  manufacturer
    }

    /**
     * Leaves every field at its declared default, and Gson then fills them in after construction.
     */
    constructor()
}
