/*
 * Group record with name, members by uid and name, owner, admin and a creation timestamp map;
 * every constructor field is optional.
 */
package com.norvano.family360.dataModels

class ModelGroup(
    val groupName:String?=null,
    val timeStampCreated:HashMap<String,Any>?=null,
    var groupMembersUID:ArrayList<String>?=null,
    val groupOwner:String?=null,
    val randomIdentifier:String?=null,

    val selectedByUser:Boolean?=null,

    val groupUid:String?=null,

    val adminUid:String?=null,
    val groupMembersName:ArrayList<String>?=null

){
    /**
     * Declared in the body, so it starts as null and cannot be set through the constructor.
     */
    val groupIconUrl:String?=null



}
