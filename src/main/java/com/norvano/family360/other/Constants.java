/*
 * Holds one mutable static, the current user's uid, and many final strings used as database node
 * names, preference keys and intent extra names. The finals are compile-time constants, so Java
 * callers get the literal inlined. Changing a value therefore needs every user rebuilt, and data
 * stored under the former string is no longer read.
 */
package com.norvano.family360.other;

/**
 * Keys, database node names and extra names shared by the app. Where the code does not fix a
 * value, the constant holds its own name, so every reader and writer meets on the same string.
 */
public class Constants {
    /** The signed-in user's uid; set from FirebaseAuth by the screens and ApplicationClass. */
    public static String uid;

    // Database nodes
    public static final String populateMemberListNavigation = "populateMemberListNavigation";
    public static final String userLocationHistory = "userLocationHistory";
    public static final String dateHistory = "dateHistory";
    public static final String dates = "dates";
    /**
     * It is the only node whose constant name differs from its value: firebase_circleSpaces holds
     * "circleSpaces", so search for the value too when tracing reads.
     */
    public static final String firebase_circleSpaces = "circleSpaces";
    public static final String notificationsCount = "notificationsCount";
    public static final String unreadMessages = "unreadMessages";
    public static final String subscriptions = "subscriptions";
    /**
     * These two are capitalised in both name and value, and keys are matched case-sensitively.
     */
    public static final String OverspeedAlerts = "OverspeedAlerts";
    public static final String OverspeedAlertsKeep = "OverspeedAlertsKeep";
    public static final String circleMap = "circleMap";
    public static final String newsReference = "newsReference";
    public static final String usersEmergencyContacts = "usersEmergencyContacts";
    public static final String unsharingLocationCirclesList = "unsharingLocationCirclesList";
    public static final String currentCircle = "currentCircle";
    public static final String updatedUsersList = "updatedUsersList";
    /**
     * The only node value with an underscore; since keys are matched exactly, users_lists and a
     * camel-case spelling would be different nodes.
     */
    public static final String users_lists = "users_lists";
    public static final String requestFreeAccessAfterThrottling = "requestFreeAccessAfterThrottling";

    // Key inside the timestamp maps of ModelLocation and ModelSpace
    public static final String firebase_update_timestamp = "firebase_update_timestamp";

    // Preference file and keys
    public static final String privatePrefs = "privatePrefs";
    /**
     * Nothing here ties a key to the privatePrefs file or to a value type; callers must read each
     * key with the same file and type they wrote it with.
     */
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    public static final String accuracy = "accuracy";
    public static final String speed = "speed";
    public static final String mapType = "mapType";
    public static final String subscribed = "subscribed";
    public static final String lastGeofenceStatus = "lastGeofenceStatus";
    public static final String geofenceId = "geofenceId";
    public static final String placesCacheJson = "placesCacheJson";
    public static final String overspeedJson = "overspeedJson";
    public static final String freeForAllOffer = "freeForAllOffer";
    public static final String disableAllFunctionalityOfFreeUsers = "disableAllFunctionalityOfFreeUsers";
    public static final String isFirstOpening = "isFirstOpening";
    public static final String emergencyNumber = "emergencyNumber";
    public static final String calledIgnoreBatteryOptimization = "calledIgnoreBatteryOptimization";
    public static final String isSetAsUpdatedUser = "isSetAsUpdatedUser";
    public static final String newsUsersAccountWasSetup = "newsUsersAccountWasSetup";

    // Intent extras (refreshMainScreen is also a pref key)
    public static final String sendToUid = "sendToUid";
    public static final String sendToName = "sendToName";
    public static final String isAGroup = "isAGroup";
    public static final String isANewUser = "isANewUser";
    public static final String refreshMainScreen = "refreshMainScreen";
    public static final String savePlace = "savePlace";
    /**
     * ButtonReceiver reads the id to cancel under this same string, so a sender that uses this
     * constant reaches that lookup.
     */
    public static final String notificationId = "notificationId";
    public static final String updateCircle = "updateCircle";
    public static final String currentDate = "currentDate";
    public static final String touchedUserId = "touchedUserId";
    public static final String touchedUserName = "touchedUserName";
    public static final String listOwnerUid = "listOwnerUid";
    public static final String listPushKey = "listPushKey";
    public static final String listOwnerName = "listOwnerName";

    // Other values
    public static final String uninit = "uninit";
    public static final String samsung = "samsung";
    /**
     * It is a plain string, not a string resource, so it carries no translations.
     */
    public static final String VERBOSE_NOTIFICATION_CHANNEL_NAME = "VERBOSE_NOTIFICATION_CHANNEL_NAME";
    /** Prefix for "lat,lng"; the same maps address TrackActivity builds for the same job. */
    public static final String geoOpen = "http://maps.google.com/maps?q=loc:";
    public static final String xiomiYoutubeLink = "xiomiYoutubeLink";
    public static final String websiteLocationFix = "websiteLocationFix";
}
