/*
 * Records one purchase or subscription. The constructor fills in the user, time, product and token
 * details, while isAcknowledged, isPayee, linkersUid and orderId keep their defaults until callers
 * assign them.
 */
package com.norvano.family360.dataModels

import java.util.HashMap

class ModelSubscription {
    var isAcknowledged : Boolean = false
    var isPayee : Boolean = false
    var linkersUid: String? = null
    var orderId: String? = null
    var userEmail: String? = null
        private set
    var userName : String? = null
        private set
    /**
     * Purchase and expiry times are maps of String to Any, stored as the same map instances the
     * caller passed in.
     */
    var purchaseTime: HashMap<String,Any>? = null
        private set
    var expiryTime: HashMap<String,Any>? = null
        private set
    var userId: String? = null
        private set
    var sku: String? = null
        private set
    var originalJson: String? = null
        private set
    var packType: String? = null
    var purchaseToken: String? = null
    var linkedPremiumAccounts : Map<String, String>? = null

    /**
     * linkedPremiumAccounts defaults to null, so callers may leave it out; the separate
     * no-argument constructor leaves every field at its default.
     */
    constructor(userEmail: String?, userName : String?,
                purchaseTime: HashMap<String,Any>?,
                expiryTime: HashMap<String,Any>?, userId: String?,
                sku: String?, originalJson: String?,
                packType: String?, purchaseToken: String?,
                linkedPremiumAccounts : Map<String, String>? = null) {
        this.userEmail = userEmail
        this.userName = userName
        this.purchaseTime = purchaseTime
        this.expiryTime = expiryTime
        this.userId = userId
        this.sku = sku
        this.originalJson = originalJson
        this.packType = packType
        this.purchaseToken = purchaseToken
        this.linkedPremiumAccounts = linkedPremiumAccounts
    }

    constructor()
}
