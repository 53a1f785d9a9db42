/*
 * Holds one location-history record for Gson: each field is written under its one-letter key and
 * read back from either that key or the full field name. Both secondary constructors call the
 * no-argument one first, so defaults are set; neither assigns battery, which stays 0.0 unless
 * deserialization fills it.
 */
package com.norvano.family360.dataModels

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class ModelHistory()  {
    /**
     * Changing a value key changes what new JSON contains; keeping the old key in alternate still
     * lets older records load.
     */
    @SerializedName(value = "c" ,  alternate= arrayOf("currentAddress")) var currentAddress: String? = null
    /**
     * The constructors store the caller's map reference itself, not a copy.
     */
    @SerializedName(value = "t",  alternate= arrayOf("timeStamp")) var timeStamp: HashMap<String, Long>? = null
    @SerializedName(value = "a", alternate= arrayOf("accuracy")) var accuracy: String? = null
    @SerializedName(value = "l",  alternate= arrayOf("longitude")) var longitude: String? = null
    @SerializedName(value = "m",  alternate= arrayOf("latitude")) var latitude: String? = null
    @SerializedName(value = "s",  alternate= arrayOf("speed")) var speed: Double = 0.0
    @SerializedName(value = "u",  alternate= arrayOf("tillTimeStamp")) var tillTimeStamp: Long = 0L
    @SerializedName(value = "b", alternate=arrayOf("battery") ) var battery: Double = 0.0

    /**
     * Leaves tillTimeStamp at its 0L default.
     */
    constructor( currentAddress: String?,  timeStamp: HashMap<String, Long>?,  userActivity: String?,  accuracy: String?,  longitude: String?,  latitude: String?,  speed: Double) : this() {
        this.currentAddress = currentAddress
        this.timeStamp = timeStamp
        this.accuracy = accuracy
        this.longitude = longitude
        this.latitude = latitude
        this.speed = speed
    }

    constructor( currentAddress: String?,  timeStamp: HashMap<String, Long>?,  accuracy: String?,  longitude: String?,  latitude: String?, speed: Double, tillTimeStamp: Long) : this() {
        this.currentAddress = currentAddress
        this.timeStamp = timeStamp
        this.accuracy = accuracy
        this.longitude = longitude
        this.latitude = latitude
        this.speed = speed
        this.tillTimeStamp = tillTimeStamp
    }
}
