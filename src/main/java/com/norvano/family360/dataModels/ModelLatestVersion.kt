/*
 * Holds a version code with an importance flag, a premium flag and a specificFor number; the
 * no-argument constructor leaves them at 0 and false.
 */
package com.norvano.family360.dataModels

class ModelLatestVersion() {
    var versionCode: Long = 0
    var isImportantUpdate: Boolean = false
    var specificFor: Long =0
    var isForPremium: Boolean = false
    constructor(versionCode: Long, isImportantUpdate: Boolean, specificFor: Long,  isForPremium: Boolean) : this() {
        this.versionCode = versionCode
        this.isImportantUpdate = isImportantUpdate
        this.specificFor = specificFor
        this.isForPremium = isForPremium
    }
}
