/*
 * Serves as a timeline item that is either a walk (duration, map image URL, distance, start time)
 * or a location stop (address, timestamp map, accuracy, coordinates, end time), depending on which
 * constructor builds it. Fields of the other group stay at their defaults.
 */
package com.norvano.family360.dataModels

import java.io.Serializable
import java.util.HashMap

class ModelTimeLine : Serializable {
    var duration: String? = null
    var staticMapUrl: String? = null
        private set
    var distance: String? = null
        private set
    var averageSpeed: String? = null
    var maxSpeed: String? = null
    var walkId: String? = null
        private set
    var walkStartTime: Long = 0L
        private set

    constructor( duration: String?,  staticMapUrl: String?,  distance: String?, walkStartTime: Long) {
        this.duration = duration
        this.staticMapUrl = staticMapUrl
        this.distance = distance
        this.walkStartTime = walkStartTime

    }

    constructor()

    var currentAddress: String? = null
    var timeStamp: HashMap<String, Long>? = null
        private set
    var accuracy: String? = null
        private set
    var longitude: String? = null
        private set
    var latitude: String? = null
        private set
    /**
     * No constructor sets speed and its setter is private, so it stays 0.0 unless it is filled
     * reflectively.
     */
    var speed: Double = 0.0
        private set
    var tillTimeStamp: Long = 0L
        private set
    /**
     * A public mutable flag that defaults to false.
     */
    var isShowTag: Boolean = false

    constructor( currentAddress: String?,  timeStamp: HashMap<String, Long>?,  accuracy: String?,  longitude: String?,  latitude: String?, tillTimeStamp: Long) {
        this.currentAddress = currentAddress
        this.timeStamp = timeStamp
        this.accuracy = accuracy
        this.longitude = longitude
        this.latitude = latitude
        this.tillTimeStamp = tillTimeStamp
    }
}
