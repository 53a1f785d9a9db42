/*
 * Builds Firebase Realtime Database path strings for users, circles, chats, geofences,
 * subscriptions and alerts, and turns a path into a DatabaseReference. The path functions only
 * join their ids onto fixed or Constants-supplied prefixes and return a String. getUrl then
 * resolves such a string as a child of the root reference from baseRef. No state is kept, so calls
 * can be made in any order.
 */
package com.norvano.family360.apiClient

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.norvano.family360.other.Constants

object References {

    /**
     * Looks up the default FirebaseDatabase instance on every call and returns the root reference
     * for the given database URL.
     */
    fun baseRef(): DatabaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/")

    /**
     * The path may contain slashes, so one call reaches nested nodes, for example
     * getUrl(usersInfo(uid)).
     */
    fun getUrl(path: String): DatabaseReference {
        return baseRef().child(path)
    }

    fun usersInfo(uid: String)=("UsersInfo/" + uid)

    fun chats(uid: String)=("chats/" + uid)
    fun currentUsersCircle(uid: String)=("currentUsersCircle/" + uid)
    fun myCircle(circleId: String)=(Constants.circleMap+"/" + circleId)
    fun circleInfo(circlePushKey: String)=("circleInfo/" + circlePushKey)
    /**
     * An empty circleId switches to a fixed segment rather than producing an empty segment; any
     * other id is inserted exactly as given.
     */
    fun listPopulateMemberList(circleId: String)=if(circleId!="")(Constants.populateMemberListNavigation + "/" + circleId) else (Constants.populateMemberListNavigation + "/nnn/")

    /**
     * Same rule per member: with circleId c1 and uid u1 the path is the navigation prefix followed
     * by /c1/u1.
     */
    fun populateMemberList(circleId: String,uid: String)=if(circleId!="")(Constants.populateMemberListNavigation + "/" + circleId+ "/" + uid) else (Constants.populateMemberListNavigation + "/nnn/"+ uid)

    fun usersLocationInfo(uid: String)=("users_location_info/" + uid)
    fun getUsersTrialInfo(userId: String)=("usersTrialInfo/" + userId)
    fun getSubscription(uid: String)=(Constants.subscriptions + "/" + uid)
    fun getLinkedAccounts(uid: String)=(Constants.subscriptions + "/" + uid + "/linkedPremiumAccounts")
    fun places(circleId: String)=("Geofences/" + circleId)

    fun circleSpaces(uid: String)=(Constants.firebase_circleSpaces + "/" + uid)
    fun groupsOwnedByUsers(uid: String)=("groupsOwnedByUsers/" + uid)
    fun contactInfo(uid: String)=("contactsDictionary/" + uid)

    fun overspeedAlerts(uid: String)=(Constants.OverspeedAlerts+ "/" + uid)
    fun overspeedAlertsKeep(uid: String)=(Constants.OverspeedAlertsKeep+ "/" + uid)
    fun getOverspeedAlerts(uid: String)=(Constants.OverspeedAlerts+ "/" + uid)

    fun getIsAMemberOfCircles(uid: String)=("UsersInfo/" + uid + "/isAMemberOfCircles")

    fun messagesCount(uid: String)=(Constants.unreadMessages + "/" + uid)
    fun getInstantUpdate(userId:String)=("PremiumUserInstantUpdate/" + userId)

    fun notificationsCount(uid: String)=(Constants.notificationsCount+ "/" + uid)
    fun notificationCount(circleId: String,uid: String)=(Constants.notificationsCount+ "/" + circleId+"/"+uid)

    fun locationHistory(uid: String)=(Constants.userLocationHistory + "/" + uid)

    fun getServerKey()=("serverKey/key")
    fun unreadMessages(uid: String)=(Constants.unreadMessages + "/" + uid)

    fun getGeofence(circleId: String,geofenceid: String)=("Geofences/" + circleId+"/"+geofenceid)
    fun getGeofences(circleId: String)=("Geofences/" + circleId)

    /**
     * A null status stops the path at the user node; otherwise the status is appended as one more
     * segment.
     */
    fun getGeofenceAlerts(geofenceid: String,userId: String,status:String?)  = if(status==null) ("GeofenceAlerts/" + geofenceid+"/"+userId ) else ("GeofenceAlerts/" + geofenceid+"/"+userId+"/"+status)
    fun getGeofenceAlertsStatus(geofenceid: String,userId: String,status:String?,myUid:String?)  = ("GeofenceAlerts/" + geofenceid+"/"+userId+"/"+status+"/"+myUid)

}
