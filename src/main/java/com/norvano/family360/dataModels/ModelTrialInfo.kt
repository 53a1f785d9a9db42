/*
 * Holds two nullable end times, both null until the constructor or an assignment sets them.
 */
package com.norvano.family360.dataModels

class ModelTrialInfo() {
    var trialEndTime: Long?=null
    var rTEndTime: Long?=null

    constructor( trialEndTime: Long?, rTEndTime: Long?) : this() {
        this.trialEndTime = trialEndTime
        this.rTEndTime = rTEndTime
    }
}
