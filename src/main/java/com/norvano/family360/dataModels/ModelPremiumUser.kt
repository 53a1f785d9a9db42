/*
 * Pairs a user's name, image URL and uid with a nullable premium flag that defaults to false.
 */
package com.norvano.family360.dataModels

class ModelPremiumUser() {
    var imageUrl: String? = null
    var name: String? = null
    var premiumStatus: Boolean? = false
    var uid: String? = null

    /**
     * The url argument is stored in imageUrl.
     */
    constructor(name: String?,  url: String?,  status: Boolean?,  uid: String?) : this() {
        this.imageUrl = url
        this.name = name
        this.premiumStatus = status
        this.uid = uid
    }
}
