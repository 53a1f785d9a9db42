package com.norvano.family360.apiClient

import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelOverspeed
import com.norvano.family360.dataModels.ModelSpace
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Refresher
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import java.util.concurrent.TimeUnit

class LocationService(val context: Context) {
    private val TAG = LocationService::class.java.simpleName
    private var lastUpdateTime: Long = 0

    /**
     * Returns an empty list when nothing is cached under overspeedJson plus the current uid.
     */
    private fun loadCacheOverspeedData(): ArrayList<ModelOverspeed> {
        var list: ArrayList<ModelOverspeed> = ArrayList()
        val gson = Gson()
        val prefs = Utils.getPrefs()
        prefs.getString(Constants.overspeedJson + Utils.getUid(), null)?.let {
            val type = object : TypeToken<ArrayList<ModelOverspeed>>() {}.type
            list = gson.fromJson(it, type)
        }
        return list
    }

    /**
     * Only the first geofence whose id equals lastPlaceId is compared. Two circles count as
     * overlapping when the distance between their centres is at most the sum of their radii. For
     * example, radii of 100 and 150 with centres 200 m apart give 200 <= 250, so this returns
     * true. It returns false when no id matches.
     */
    private fun overlappingPlaces(
        lastPlaceId: String?,
        modelGeofence: ModelGeofence,
        allGeoFences: ArrayList<ModelGeofence>,
    ): Boolean {
        allGeoFences.forEach { geofenceItem ->
            if (geofenceItem.geofenceId == lastPlaceId) {

                val lastLoc = Location("")
                lastLoc.latitude = geofenceItem.latitude
                lastLoc.longitude = geofenceItem.longitude

                val tempLoc = Location("")
                tempLoc.latitude = modelGeofence.latitude
                tempLoc.longitude = modelGeofence.longitude

                val distanceInMeters = tempLoc.distanceTo(lastLoc)

                val radiusSum = geofenceItem.radius + modelGeofence.radius

                if (distanceInMeters <= radiusSum) {
                    Log.i(
                        TAG,
                        "Overlapping places found, so, no notification ${modelGeofence.geofenceId} and last place id is $lastPlaceId"
                    )
                    return true
                }
                return false
            }
        }
        return false
    }

    /**
     * Per circle, prefs hold the last status and the id of the geofence last entered. An ENTER is
     * pushed when the location is inside a geofence other than the stored one. An EXIT is pushed
     * only when the location leaves the stored geofence while the stored status is ENTER. Each
     * geofence of a circle is processed in turn; one overlapping the stored geofence does not
     * replace it, so only entering a separate one overwrites the stored id.
     */
    private fun processGeofence(modelGeofence: ModelGeofence, location: Location, circleId: String?, allGeoFences: ArrayList<ModelGeofence>) {
        val prefs = Utils.getPrefs()

        val prefEdit = prefs.edit()
        val lastGeofenceStatus = prefs.getString(Constants.lastGeofenceStatus + circleId, null)
        val geofenceId = Utils.getStringValue(Constants.geofenceId + circleId, null)

        val lng = modelGeofence.longitude
        val lat = modelGeofence.latitude

        val geofenceLocation = Location("")
        geofenceLocation.latitude = lat
        geofenceLocation.longitude = lng

        // distanceTo returns metres, so radius is compared as metres.
        val distanceInMeters = location.distanceTo(geofenceLocation)

        if (distanceInMeters <= modelGeofence.radius) {
            if (geofenceId == null && lastGeofenceStatus == null) {
                // When geofence id is null on first run the users current location is
                // inside a geofence

                // This means that you just entered a geofence for the first time
                // and has never entered other geofence before during first app install
                // set the geofence and send notification as well

                // Set current enter state and geofence name
                prefEdit.putString(Constants.lastGeofenceStatus + circleId, "ENTER").apply()
                prefEdit.putString(Constants.geofenceId + circleId, modelGeofence.geofenceId).apply()

                pushNotification(modelGeofence, "ENTER", circleId)
            } else {
                // When geofence id is not null, check if the current triggering geofence
                // is the same as current geofence
                if (modelGeofence.geofenceId == geofenceId) { // still inside the same geofence, nothing to do
                } else if (overlappingPlaces(geofenceId, modelGeofence, allGeoFences)) { // overlaps the stored geofence, nothing to do until that one is left
                } else if (modelGeofence.geofenceId != geofenceId) {
                    // The user has entered a new geofence

                    // Set current enter state and geofence name
                    prefEdit.putString(Constants.lastGeofenceStatus + circleId, "ENTER").apply()
                    prefEdit.putString(Constants.geofenceId + circleId, modelGeofence.geofenceId).apply()
                    pushNotification(modelGeofence, "ENTER", circleId)
                }
            }
        } else if (distanceInMeters > modelGeofence.radius) {
            if (geofenceId != null &&
                    lastGeofenceStatus != null &&
                    modelGeofence.geofenceId == geofenceId &&
                    lastGeofenceStatus == "ENTER" ) {

                // Mark the exit and clear the stored geofence id
                prefEdit.putString(Constants.lastGeofenceStatus + circleId, "EXIT").apply()
                // Putting null removes the key. The next entry then takes the else branch, because
                // the status stays EXIT while the stored id is null.
                prefEdit.putString(Constants.geofenceId + circleId, null).apply()
                pushNotification(modelGeofence, "EXIT", circleId)

            }

        }
    }

    private fun pushNotification(modelGeofence: ModelGeofence, status: String, circleKey: String?) {
        /**
         * check if last notification is triggered in the last 15 minutes, then dont trigger
         */
        val nodeKey = "${modelGeofence.geofenceId}$status"
        // 15 * 60 * 1000 = 900,000 ms. The key is geofenceId plus status, so ENTER and EXIT are
        // throttled separately and are shared across circles.
        if ((System.currentTimeMillis() - Utils.getLongValue(nodeKey)) > (15 * 60 * 1000)) {

            Log.i(TAG, "geofence call accepted")
            // With a null circleKey, no feed entry is written, but sendToAll is still called.
            val ref = circleKey?.let {
                FirebaseDatabase.getInstance().reference.child(Constants.firebase_circleSpaces)
                    .child(it).push()
            }

            val mCurrentUser = FirebaseAuth.getInstance().currentUser
            if (mCurrentUser != null) {
                val actualName = if (mCurrentUser.displayName == null) "undefined" else mCurrentUser.displayName!!
                // A null photoUrl becomes the text "null" here.
                val dp = mCurrentUser.photoUrl.toString()
                val timestamp = Utils.getTwoDigitTime()
                val placeName = modelGeofence.placeName
                val desc = if (status == "ENTER") {
                    context.getString(R.string.reached_, actualName, placeName, timestamp)
                } else {
                    context.getString(R.string.left_, actualName, placeName, timestamp)
                }
                val modelSpace = ModelSpace(actualName, dp, desc, HashMap<String, Any>().apply {
                    put(Constants.firebase_update_timestamp, System.currentTimeMillis())
                }, mCurrentUser.uid, modelGeofence.geofenceId, 2)
                ref?.setValue(modelSpace)
                Utils.sendToAll(modelSpace, circleKey, push = true, status = status, geofenceId = modelGeofence.geofenceId)

                // The throttle time is stored only after a notification is sent, which requires a
                // signed-in user.
                Utils.putLongValue(nodeKey, System.currentTimeMillis())
            }
        } else {
            Log.i(TAG, "Geofence notification rejected")
        }
    }

    /**
     * Writes the same ModelSpace under circleSpaces/euid and notificationsCount/euid. Both writes
     * are skipped when euid is null.
     */
    private fun sendOverSpeedNotificationTo(modelOverspeed: ModelOverspeed, currentSpeed: Float) {
        val circleMemberRef = modelOverspeed.euid?.let {
            FirebaseDatabase.getInstance().reference.child(Constants.firebase_circleSpaces).child(it)
        }
        val speed = Utils.getSpeed(currentSpeed)
        val msg  = context.getString(R.string.crossed_speed, modelOverspeed.name, speed)
        val modelSpace = ModelSpace(context.getString(R.string.over_speed_alert), modelOverspeed.imageUrl,
                msg,
                HashMap<String, Any>().apply {
                    put(Constants.firebase_update_timestamp, System.currentTimeMillis())
                }, modelOverspeed.uid, null, 3)

        circleMemberRef?.push()?.setValue(modelSpace)

        // put too in the global notificationslist of the user
        val ref = modelOverspeed.euid?.let {
            FirebaseDatabase.getInstance().reference.child(Constants.notificationsCount).child(it)
        }
        ref?.push()?.setValue(modelSpace)
    }

    fun checkMockLocation(loc: Location) {
        // isFromMockProvider needs API 18. On older devices the stored flag is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (loc.isFromMockProvider) {
                Utils.putValue("locationMocked" + Utils.getUid(), true)
            } else
                Utils.putValue("locationMocked" + Utils.getUid(), false)
        }
    }

    fun checkOverSpeed(location: Location) {

        // Location.speed is in metres per second, which matches speedInMps.
        if (location.hasSpeed() && location.speed > 0) {

            val overSpeedData = loadCacheOverspeedData()
            val currentSpeed = location.speed
            val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            val prefEdit = prefs.edit()
            overSpeedData.forEach { over ->
                val speedAllowed = over.speedInMps
                // This is the last alert time per euid. A new alert needs the current speed above
                // the limit and more than 3,600,000 ms (one hour) since that time.
                val overspeedTime = prefs.getLong(over.euid + "inv", 0)
                if (speedAllowed != null) {
                    if (currentSpeed > speedAllowed && (System.currentTimeMillis() - overspeedTime) > (60 * 60 * 1000)) {
                        sendOverSpeedNotificationTo(over, currentSpeed)
                        prefEdit.putLong(over.euid + "inv", System.currentTimeMillis()).apply()
                    }
                }
            }
        }

    }

    fun geoFencingSetup(location: Location) {
        // The work runs only when putThrottle allows it, at most once per 15 s per uid.
        if (UserValidation.putThrottle("geofenceSetup" + Utils.getUid(), TimeUnit.SECONDS.toMillis(15))) {
            Log.i(TAG, "Setting geo fence")
            // Check all cached geofences of every circle the user belongs to
            val circleIds = Utils.getIsAMemberOfCirclesList(Utils.getUid())
            if (circleIds != null) {
                circleIds.forEach { circleId ->
                    val geofences = Utils.loadCachePlaces(circleId)
                    for (geofenceItem in geofences) {
                        // Fixes whose accuracy radius is 120 m or more are ignored, so a poor fix
                        // cannot trigger ENTER or EXIT.
                        if (location.accuracy < 120)
                            processGeofence(geofenceItem, location, circleId, geofences)
                    }
                }
            } else {
                //This uid does not seem to be in circle members list, probably it is likely
                // a user not in any circle, so just check the currentSelected circle
                // but do note that this should not happen if the userIsAMemberOfCircles
                // was updated properly, mostly just before the initialization.
                val geofences = Utils.loadCachePlaces()
                for (geofenceItem in geofences) {
                    if (location.accuracy < 120)
                        processGeofence(geofenceItem, location, Utils.currentSelectedCircle(), geofences)
                }
            }
        } else {
            Log.i(TAG, "Geofence setup was throttled")
        }
    }
    
    fun updateOtherPlaces(location: ModelLocation, uid: String?) {

        val currentTime = System.currentTimeMillis()
        // This allows at most one update per 2000 ms per instance. lastUpdateTime starts at 0, so
        // the first call always passes.
        if ((currentTime - lastUpdateTime) >= 2000) {
            lastUpdateTime = System.currentTimeMillis()

            if (FirebaseAuth.getInstance().uid != null) {
                // update users table in firebase
                Utils.updateMyDBLocation(context = context, location = location)
                Utils.putStringValue("lastAddress" + Utils.getUid(), location.address)
                Utils.generateHelpMessage(location)
            }

            if (uid != null) {
                val isAMemberOfCirclesList = Utils.getIsAMemberOfCirclesList(uid)
                Log.e(TAG, "The circle ids that will be updated are $isAMemberOfCirclesList")
                val error = UserValidation.getErrorMessageAndCode(context, uid)
                location.errorMessage = error.first
                location.errorCode = error.second.toInt()
                val data  = HashMap<String, Any>()
                val string = Utils.shortenLocationJson(location)
                // The user's own location and every circle member entry go in one request, all
                // carrying the same shortened JSON.
                data[References.usersLocationInfo(uid)] = string
                if (isAMemberOfCirclesList != null) {
                    isAMemberOfCirclesList.forEach { circleId ->
                        if (circleId != null)
                            data[References.populateMemberList(circleId, uid)] = string
                    }
                } else {
                    // Without a cached membership list, only the user's own path is written this
                    // time. The list is refreshed for later calls.
                    Refresher.refreshIsAMemberOfCirclesList(uid)
                }
                Presenter.taskForUPDATERequest(References.baseRef(), data) {
                        _, _ ->
                }

            }
        }
    }
}
