/*
 * Keeps shared-preference caches of a user's circle memberships, each circle's member UIDs, its
 * places and its overspeed alerts, by fetching lists or objects through Presenter and writing them
 * into preferences. Each refresh skips the fetch when a stored flag or key shows it already ran,
 * unless forceRefresh is true. A membership refresh fans out into non-forced place and member
 * refreshes for each circle it receives. Flags are written only inside the fetch callbacks, after
 * the data is saved, and resetRefreshKeys writes null to them.
 */
package com.norvano.family360.other

import android.util.Log
import com.google.gson.Gson
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.Presenter.taskForCONTINUOUSGetListRequest
import com.norvano.family360.apiClient.References.circleInfo
import com.norvano.family360.apiClient.References.getGeofences
import com.norvano.family360.apiClient.References.getIsAMemberOfCircles
import com.norvano.family360.apiClient.References.getOverspeedAlerts
import com.norvano.family360.apiClient.References.getUrl
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.dataModels.ModelOverspeed
import com.norvano.family360.other.Utils.getIsAMemberOfCirclesList
import com.norvano.family360.other.Utils.getPrefs
import com.norvano.family360.other.Utils.getStringValue
import com.norvano.family360.other.Utils.getUid
import com.norvano.family360.other.Utils.getValue
import com.norvano.family360.other.Utils.putStringValue
import com.norvano.family360.other.Utils.putValue

object Refresher {
    private val TAG = Refresher::class.java.simpleName

    @JvmStatic
    fun refreshIsAMemberOfCirclesList(uid: String, forceRefresh: Boolean = true) {

        Log.i(TAG, "isAMemberOfCircles values are getting called for $uid")

        // Fetches only when the stored uid differs or the refresh is forced: with "u1" stored, a
        // non-forced call for "u1" does nothing, while a call for "u2" fetches.
        if (getStringValue("isAMemberOfCirclesCheck", null) != uid || forceRefresh) {
            val isAMemberOfCirclesRef =
                getUrl(getIsAMemberOfCircles(uid))

            Presenter.taskForCONTINUOUSGetListRequest(
                isAMemberOfCirclesRef,
                String::class.java
            )
            { isAMemberOfCirclesList: ArrayList<String?>, status: String? ->

                if (status == null || status == "noDataExists") {
                    Log.i(TAG, "isAMemberOfCircles values are getting refreshed for $uid")

                    // Converting to a set drops duplicate circle keys and the list order before
                    // storing under a key suffixed with the uid.
                    val list = isAMemberOfCirclesList.toMutableSet()
                    getPrefs().edit().putStringSet("isAMemberOfCirclesListOffline$uid", list).apply()

                    // Null entries are skipped, and the non-forced calls leave alone circles whose
                    // own flags are already set.
                    isAMemberOfCirclesList.forEach {
                        it?.apply {
                            refreshPlacesCache(this, false)
                            refreshMembersInCircleCache(this, false)
                        }
                    }
                    Log.i("Utils", "The refreshed isAMemberOfCirclesList is ${getIsAMemberOfCirclesList(uid)}")
                    // Recorded only when status is null or "noDataExists", so any other status
                    // leaves the check unchanged and the next non-forced call for this uid fetches
                    // again.
                    putStringValue("isAMemberOfCirclesCheck", uid)
                }
            }
        }
    }

    @JvmStatic
    fun refreshMembersInCircleCache(circlePushKey: String, forceRefresh: Boolean = true) {
        val circleInfoUrl = getUrl(circleInfo(circlePushKey))

        Log.i(TAG, "membersInCircle for $circlePushKey called")
        
        // Uses a boolean flag per circle key, unlike the single shared uid key used for
        // memberships.
        if (!getValue("membersInCircleCheck$circlePushKey") || forceRefresh) {
            Presenter.taskForContinuousData(circleInfoUrl, ModelGroup::class.java)
            { group, _ ->
                group?.let {
                    Log.i(TAG, "membersInCircle for for $circlePushKey")

                    // When groupMembersUID is null, a null set reaches putStringSet, which Android
                    // treats as removing that key.
                    val newMembersList = group.groupMembersUID
                    val string = "membersInCircle$circlePushKey"
                    Log.i(TAG, "The new members list size is ${newMembersList?.size}")
                    getPrefs().edit().putStringSet(string, newMembersList?.toSet()).apply()

                    putValue("membersInCircleCheck$circlePushKey", true)
                }
            }
        }
    }

    @JvmStatic
    fun refreshPlaceAlertJSON(placeKey: String?) {
    }

    @JvmStatic
    fun refreshPlacesCache(circleKey: String?, forceRefresh: Boolean = true) {
        Log.i(TAG, "called save places to cache $circleKey and check is ${!getValue("refreshedPlacesCircleKey$circleKey")}")

        // A null circleKey never triggers a fetch, even when forced.
        if (circleKey != null && (!getValue("refreshedPlacesCircleKey$circleKey") || forceRefresh)) {
            val geofencesRef = getUrl(getGeofences(circleKey))
            taskForCONTINUOUSGetListRequest(
                geofencesRef,
                ModelGeofence::class.java
            )
            { list: ArrayList<ModelGeofence?>, _: String? ->
                @Suppress("UNCHECKED_CAST")
                savePlacesToCache(list as ArrayList<ModelGeofence>, circleKey)
                for (geofence in list) {
                    refreshPlaceAlertJSON(geofence?.geofenceId)
                }
                Log.i(TAG, "Places are getting refreshed for $circleKey")
                // Set after the places JSON is saved, so a fetch that never calls back leaves the
                // circle eligible for another non-forced refresh.
                putValue("refreshedPlacesCircleKey$circleKey", true)
            }
        }
    }

    /**
     * Serializes the whole list to JSON with Gson and stores it under the places prefix plus the
     * circle key, replacing any earlier entry for that circle.
     */
    private fun savePlacesToCache(placesList: ArrayList<ModelGeofence>,
                                  currentSelectedCircle: String?) {
        val gson = Gson()
        val json = gson.toJson(placesList)
        val editor = getPrefs().edit()
        editor.putString(Constants.placesCacheJson + currentSelectedCircle, json)
        editor.apply()
    }

    @JvmStatic
    fun refreshOverSpeedCache(circleKey: String?, forceRefresh: Boolean = true) {
        Log.i(TAG, "called save over speeds to cache $circleKey")

        // Only the last refreshed circle is remembered: after "A" is refreshed, a non-forced call
        // for "B" fetches, and a later call for "A" fetches again.
        if (circleKey != null && (getStringValue("refreshedOverspeedsCircleKey", null) != circleKey || forceRefresh)) {
            Log.i(TAG, "Over speed values are getting refreshed for $circleKey")
            val overspeedAlerts = getUrl(getOverspeedAlerts(circleKey))
            taskForCONTINUOUSGetListRequest(
                overspeedAlerts,
                ModelOverspeed::class.java
            )
            { overspeeds: ArrayList<ModelOverspeed>, _ ->
                saveToOfflinePrefs(overspeeds)
                putStringValue("refreshedOverspeedsCircleKey", circleKey)
            }
        }
    }

    /**
     * The JSON is keyed by the current uid and not by circle, so each circle's overspeed refresh
     * replaces the previous one.
     */
    private fun saveToOfflinePrefs(overSpeedList: ArrayList<ModelOverspeed>) {
        val gson = Gson()
        val json = gson.toJson(overSpeedList)
        val editor = getPrefs().edit()
        editor.putString(Constants.overspeedJson + getUid(), json)
        editor.apply()
    }

    /**
     * Walks the circles returned by getIsAMemberOfCirclesList for the current uid and writes null
     * to their place and member flags, then to both shared keys.
     */
    fun resetRefreshKeys() {
        getIsAMemberOfCirclesList(getUid())?.forEach {
            putStringValue("refreshedPlacesCircleKey$it", null)
            putStringValue("membersInCircleCheck$it", null)
        }
        putStringValue("refreshedOverspeedsCircleKey", null)
        putStringValue("isAMemberOfCirclesCheck", null)
    }
}
