/*
 * Chat list entry for one person or, when isAGroup is true, a group.
 */
package com.norvano.family360.dataModels

class ModelChatMember(
    var membername:String?=null,
    var imageUrl:String?=null,
    var memberUid:String?=null,

    var isAGroup:Boolean=false

)
