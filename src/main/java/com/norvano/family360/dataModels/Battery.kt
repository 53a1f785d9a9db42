/*
 * Battery reading: percentage as text plus a charging flag, both defaulting to null.
 */
package com.norvano.family360.dataModels

class Battery( var percentage: String? = null,
                           var chargingStatus: Boolean? = null

)
