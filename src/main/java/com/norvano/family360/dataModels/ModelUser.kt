package com.norvano.family360.dataModels

/**
 * A user's record under UsersInfo/<uid>. timeInfoUpdated holds "timeStamp", the time the record
 * was first written. currentCircle and unsharingLocationCirclesList are the children other screens
 * write under the same node. Defaults give the no-arg constructor.
 */
class ModelUser(
    var name: String? = null,
    var uid: String? = null,
    var timeInfoUpdated: HashMap<String, Any>? = null,
    var lastUpdated: HashMap<String, Any>? = null,
    var photoUrl: String? = null,
    var contactNumber: String? = null,
    var email: String? = null,
    var currentCircle: String? = null,
    var unsharingLocationCirclesList: HashMap<String, String>? = null,
    var status: String? = null
)
