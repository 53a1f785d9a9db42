/*
 * Bundles a billing SkuDetails with display prices, description, subscribed flag and sort order.
 */
package com.norvano.family360.dataModels

import com.android.billingclient.api.SkuDetails

class PremiumModel(
    var price: String, var overprice: String, var desc: String, var currentSub: Boolean,
    var skuDetails: SkuDetails, var sortId: Int
)
