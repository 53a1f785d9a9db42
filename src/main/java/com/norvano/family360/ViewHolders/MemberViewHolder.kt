/*
 * Binds one circle member's latest location record to a list row: name, avatar, relative time,
 * battery, address or place name, and an error or SMS indicator. bindMember is the entry point and
 * stores the CircleMap host in the context field, which the private helpers then read for string
 * resources. Rows with an errorMessage show that message and only toggle the add-place link
 * against cached places. Other rows go through setUpPlaceMappedAddress, which may start an
 * asynchronous address lookup that writes back on the UI thread. When a member's timestamp is
 * stale, checkIfUpdateToFcmRequired may push a refresh request to that device, throttled per
 * member through a preference timestamp.
 */
package com.norvano.family360.ViewHolders

import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvano.family360.ApplicationClass
import com.norvano.family360.R
import com.norvano.family360.activities.CircleMap
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import com.norvano.family360.services.SendFCM.FCMUtils

import java.util.Calendar

import org.json.JSONObject

class MemberViewHolder(private val mView: View) : RecyclerView.ViewHolder(
    mView
) {
    /**
     * Must be set before setUpPlaceMappedAddress runs, because that method applies !! to
     * context?.getString(...) and throws while this is null; bindMember assigns it first for that
     * reason.
     */
    var context: CircleMap? = null
    /**
     * Sends only when all of these hold: the record is over two minutes old, the other uid is
     * non-null, the own uid is non-null and the two differ, and the last push to that uid was over
     * 60 s ago. Example: a record 200 s old with the last push 30 s ago sends nothing; with the
     * last push 90 s ago it sends and stores the current time.
     */
    private fun checkIfUpdateToFcmRequired(
        triggerTime: Long,
        otherUid: String?,
        otherDeviceManufacturer: String
    ) {
        //if the last update is older than 2 minutes, ask the other device via FCM to refresh its location
        val twoMinutes: Long = 120000
        if (System.currentTimeMillis() - triggerTime > twoMinutes &&
            otherUid != null &&
            Constants.uid != null &&
            otherUid != Constants.uid
        ) { //and the current user is not me
            // The key is per member uid, and the default of 0 makes the first check for a member
            // always pass the 60 s throttle.
            val last: Long = Utils.prefs.getLong(
                "fcmPayloadLastInvocation$otherUid",
                0
            )
            if (System.currentTimeMillis() - last > 60000) {
                //Triggers FCM at most once a minute
                val payload = JSONObject()
                // Apple devices get a "title" payload and the extra true argument, while others
                // get an "updateLocation" data key; the manufacturer string must match "Apple"
                // exactly.
                if (otherDeviceManufacturer.equals("Apple")) { //iPhone
                    payload.put("title", "UpdateLocation")
                    FCMUtils().makeMessage(otherUid, payload, true)
                } else {
                    payload.put("updateLocation", "true")
                    FCMUtils().makeMessage(otherUid, payload)
                }
                // Written right after makeMessage is called, so the one-minute throttle counts
                // from the attempt whatever the send result.
                Utils.prefs.edit()
                    .putLong("fcmPayloadLastInvocation$otherUid", System.currentTimeMillis())
                    .apply()
            }
        }
    }

    /**
     * Reads a Gson-serialized list stored under placesCacheJson plus the selected circle, so each
     * circle has its own cache; with nothing stored it returns an empty list.
     */
    private fun loadCachePlaces(): ArrayList<ModelGeofence> {
        var cachedPlaces = ArrayList<ModelGeofence>()
        val gson = Gson()
        val cacheText: String? =
            Utils.prefs.getString(Constants.placesCacheJson + Utils.currentSelectedCircle(), null)
        if (cacheText != null) {
            val listType = object :
                TypeToken<List<ModelGeofence?>?>() {}.type
            cachedPlaces = gson.fromJson(cacheText, listType)
        }
        return cachedPlaces
    }

    /**
     * Does nothing when the address is null, leaving the subtitle text as it was. Otherwise it
     * starts from the "near address" or GPS-disabled text, overrides it with the name of any
     * cached place whose radius contains the member, and adds a speed prefix when speed is above
     * 1.
     */
    private fun setUpPlaceMappedAddress(
        currentModelLocationInfo: ModelLocation,
        txtViewSubTitle: TextView,
        addPlaceTxtView: TextView,
        activity: FragmentActivity?
    ) {
        val cachedPlaces: ArrayList<ModelGeofence> = loadCachePlaces()
        var formattedAddress: String? = null
        val addressToUse = currentModelLocationInfo.address
        if (addressToUse != null) {
            // GPS-disabled state is detected by substring: two fixed English texts or the
            // localized R.string.gps text.
            formattedAddress =
                if (addressToUse.contains("GPS/Locations disabled") || addressToUse.contains("GPS disabled") || addressToUse.contains(
                        context?.getString(R.string.gps)!!
                    )
                ) context?.getString(R.string.gps_locations_disabled_).toString() else context?.getString(
                    R.string.near_addr,
                    currentModelLocationInfo.address
                ).toString()
            addPlaceTxtView.visibility = View.VISIBLE
            //every cached place in radius is checked, the last matching one wins
            for (geofenceModelLocal in cachedPlaces) {
                // Location("") only holds coordinates for distanceTo, which returns metres; the
                // place radius is compared against that value directly. Example: a member 80 m
                // from a place with radius 100 counts as inside it.
                val locationGeoFence = Location("")
                locationGeoFence.latitude = geofenceModelLocal.latitude
                locationGeoFence.longitude = geofenceModelLocal.longitude
                val locationMember = Location("")
                locationMember.latitude = currentModelLocationInfo.latitude
                locationMember.longitude = currentModelLocationInfo.longitude
                val distanceDif = locationMember.distanceTo(locationGeoFence).toDouble()
                if (currentModelLocationInfo.address != null && distanceDif <= geofenceModelLocal.radius) { //in radius
                    formattedAddress =
                        if (addressToUse.contains("GPS/Locations disabled") || addressToUse.contains(
                                "GPS disabled"
                            ) || addressToUse.contains(context?.getString(R.string.gps)!!)
                        ) context?.getString(R.string.gps_locations_disabled_)!! else geofenceModelLocal.placeName.toString()
                    addPlaceTxtView.visibility = View.GONE
                }
            }
            // Still equal to the near_addr text only when no place matched and the address was not
            // a GPS-disabled message; only that case triggers a fresh reverse lookup.
            if (formattedAddress == context?.getString(
                    R.string.near_addr,
                    currentModelLocationInfo.address
                )
            ) {
                //try getting address
                val location = Location("")
                location.latitude = currentModelLocationInfo.latitude
                location.longitude = currentModelLocationInfo.longitude
                // With no activity, this branch returns before writing any subtitle text, so a
                // recycled row keeps its previous text.
                if (activity == null) {
                    return
                }
                // The callback may arrive after the row was rebound; the tag set in bindMember is
                // compared by identity against this call's location object.
                Utils.getAddress(
                    location, activity
                ) { resultOfAddressLookup ->
                    activity.runOnUiThread {
                        // A row rebound to another member or location meanwhile keeps its own text.
                        if (txtViewSubTitle.tag !== currentModelLocationInfo) return@runOnUiThread
                        txtViewSubTitle.text = resultOfAddressLookup
                        // Same speed rule as the synchronous branch, but it wraps the looked-up
                        // address instead of the cached text.
                        if (currentModelLocationInfo.speed > 1) {
                            val speedVal = Utils.getSpeed(currentModelLocationInfo.speed)
                            formattedAddress = context?.getString(
                                R.string.moving_with_speed_at_add,
                                speedVal, resultOfAddressLookup
                            ).toString()
                            txtViewSubTitle.text = formattedAddress
                        }
                    }
                }
            } else {
                // Example: a match on place "Home" with speed 3 gives moving_with_speed_at_add
                // filled with Utils.getSpeed(3) and "Home"; with speed 1 or less, plain "Home" is
                // shown.
                if (currentModelLocationInfo.speed > 1) {
                    val speedVal = Utils.getSpeed(currentModelLocationInfo.speed)
                    formattedAddress = context?.getString(
                        R.string.moving_with_speed_at_add,
                        speedVal,
                        formattedAddress
                    ).toString()
                }
                txtViewSubTitle.text = formattedAddress
            }
        }
    }

    /**
     * Order matters: context is assigned before any helper runs, and the subtitle tag is set
     * before any asynchronous lookup starts, so late callbacks from an earlier bind can recognise
     * that they are stale.
     */
    fun bindMember(
        location: ModelLocation,
        activity: FragmentActivity?,
        context: CircleMap
    ) {
        this.context = context
        val txtViewTitle = mView.findViewById<TextView>(R.id.name_of_member)
        val txtViewSubTitle = mView.findViewById<TextView>(R.id.member_status)
        txtViewSubTitle.tag = location
        val timeTxtView = mView.findViewById<TextView>(R.id.member_time_stamp)
        val imageView = mView.findViewById<ImageView>(R.id.image)
        val addPlaceTxtView = mView.findViewById<TextView>(R.id.addPlace)
        val batteryPercentView = mView.findViewById<TextView>(R.id._batteryPercent)
        val exclaimImg = mView.findViewById<ImageView>(R.id.exclaim)
        //check if username is not null
        if (location.userName != null) {
            // Names longer than 22 characters are cut to their first 22 without an ellipsis; a
            // null name reaches the outer else and sets null text.
            location.userName?.let {
                if (it.length > 22) {
                    //shorten long names to 22 characters
                    val shortenedText = it.substring(0, 22)
                    txtViewTitle.text = shortenedText
                } else {
                    txtViewTitle.text = it
                }
            } ?: run {
                txtViewTitle.text = location.userName
            }
        } else {
            txtViewTitle.text = location.userName
        }
        // Stores the avatar URL per member uid in preferences on every bind, including null
        // values.
        Utils.putStringValue(
            "cachedImageUrl" + location.uid,
            location.userImageUrl
        )
        // The listener captures this bind's location, so a rebind replaces it. The camera move
        // runs at once, while the dialog opens 150 ms later on the main looper, after that move
        // has started.
        this.mView.setOnClickListener {
            val latLng = LatLng(
                location.latitude,
                location.longitude
            )
            context.setExtraInfo(latLng)
            Handler(Looper.getMainLooper()).postDelayed({
                context.showDialog(
                    null,
                    latLng,
                    location.uid,
                    location.userName,
                    location.sharingLocation
                )
            }, 150)
            context.moveToCurrentLocation(latLng, true)
        }
        // The time is read from the updateTimeStamp map under the firebase_update_timestamp key
        // and is treated as epoch milliseconds.
        if (location.updateTimeStamp != null) {
            val triggerTime =
                location.updateTimeStamp!![Constants.firebase_update_timestamp]
            if (triggerTime != null) {
                //timestamp in milliseconds
                val niceDateStr = getSmsTodayYestFromMilliM(triggerTime)
                timeTxtView.text = niceDateStr
                // This outer gate uses three minutes, stricter than the helper's two, so three
                // minutes decides in practice. Example: a record 150 s old never reaches the
                // helper.
                if (System.currentTimeMillis() - triggerTime > 180000 &&
                    location.uid != null &&
                    Constants.uid != null
                ) {
                    var allowUpdateToReceiveCloudMessage =
                        !Utils.prefs!!.getBoolean("disableFCMUpdate", false)
                    if (location.manufacturer != null) {
                        allowUpdateToReceiveCloudMessage =
                            !Utils.prefs!!.getBoolean("disableFCMUpdate", false)
                    }
                    //premium users always allow FCM, others unless it is disabled in the preferences
                    if (Utils.premiumUser() || allowUpdateToReceiveCloudMessage) {
                        // Constants.uid is refreshed from FirebaseAuth here; when signed out it
                        // becomes null, and the helper's null check then blocks the push.
                        val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
                        Constants.uid = mAuth.uid
                        if (Constants.uid != location.uid &&
                            location.manufacturer != null
                        ) { // only if its other user who is updating then use the device type provided to get location
                            checkIfUpdateToFcmRequired(
                                triggerTime,
                                location.uid,
                                location.manufacturer!!
                            )
                        }
                    }
                }
            }
        }
        //profile image
        if (location.userImageUrl != null) {
            // Used only for the enlarged image in the dialog; the row avatar uses the circle-crop
            // defaults below.
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_with_background)
                .error(R.drawable.logo_with_background)
            Glide.with(
                imageView.context
            )
                .applyDefaultRequestOptions(
                    RequestOptions
                        .circleCropTransform()
                        .error(R.drawable.logo_with_background)
                )
                .load(
                    location.userImageUrl
                )
                .into(imageView)
            // The dialog exists only when an activity was passed; without one, every call below is
            // skipped through the safe calls and nothing is shown.
            imageView.setOnClickListener {
                val dialog: Dialog?
                dialog = activity?.let { it1 -> Dialog(it1) }
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(R.layout.image_layout)
                val image = dialog?.findViewById<ImageView>(R.id.image)
                if (image != null) {
                    image.context?.let { it1 ->
                        Glide.with(
                            it1
                        )
                            .applyDefaultRequestOptions(
                                RequestOptions
                                    .circleCropTransform()
                                    .error(R.drawable.logo_with_background)
                            )
                            .load(location.userImageUrl)
                            .apply(options)
                            .into(image)
                    }
                }
                dialog?.show()
            }
        } else {
            // Clearing the request and the listener keeps a recycled row from showing the previous
            // member's avatar or opening that member's image.
            Glide.with(imageView.context).clear(imageView)
            imageView.setOnClickListener(null)
        }
        // In this branch the add-place link is hidden at the first cached place in radius, and the
        // loop stops there. If no place matches, the last pass leaves it visible, and with an
        // empty cache its visibility is left as it was.
        if (location.errorMessage != null) { //has error messge
            //check to see if the location comes near CACHED_PLACES
            //may sent sms/GPS error
            txtViewSubTitle.text = location.errorMessage
            val cachedPlaces: ArrayList<ModelGeofence> = loadCachePlaces()
            for (geofenceModelLocal in cachedPlaces) {
                val locationGeoFence = Location("")
                locationGeoFence.latitude = geofenceModelLocal.latitude
                locationGeoFence.longitude = geofenceModelLocal.longitude
                val locationMember = Location("")
                locationMember.latitude = location.latitude
                locationMember.longitude = location.longitude
                val distanceDif = locationMember.distanceTo(locationGeoFence).toDouble()
                if (distanceDif <= geofenceModelLocal.radius) { //in radius
                    addPlaceTxtView.visibility = View.GONE
                    break
                } else {
                    addPlaceTxtView.visibility = View.VISIBLE
                }
            }
        } else {
            setUpPlaceMappedAddress(
                location,
                txtViewSubTitle,
                addPlaceTxtView,
                activity
            )
        }
        // Opens EditMyPlace with this member's coordinates as extras, so a new place can be
        // created at that spot.
        addPlaceTxtView.setOnClickListener { //add current address to place
            val intent = Intent(context.activity, EditMyPlace::class.java)
            intent.putExtra(Constants.latitude, location.latitude)
            intent.putExtra(Constants.longitude, location.longitude)
            context.startActivity(intent)
        }
        // Without a battery value, neither the battery text nor the exclaim icon is set up on this
        // bind.
        if (location.battery != null) { //has battery
            batteryPercentView.text = location.battery
            // A null or nonzero errorCode leads to the error-fix setup, which runs only when an
            // activity is present; errorCode 0 leads to the SMS setup.
            if (location.errorCode == null ||
                location.errorCode != 0
            ) {
                activity?.let {
                    UserValidation.setupErrorFixes(
                        location,
                        it,
                        exclaimImg
                    )
                }
            } else { //SMS AVAILABLE PROVIDE REPLY
                UserValidation.setupSMS(location, exclaimImg, activity)
            }
        }
    }

    /**
     * Returns the na string for null. Otherwise it picks one of four texts: "since" plus the time
     * when the moment is today and within minimumUpdateTimeInMinutes (default 60); "today at" for
     * older times today; "yesterday at"; or a full date. Example: a message at 9:15 AM shows
     * "since 9:15 AM" at 9:50 and "today at 9:15 AM" at 11:00.
     */
    fun getSmsTodayYestFromMilliM(msgTimeMillis: Long?): String {
        val timeToSet: String
        if (msgTimeMillis != null) {
            val smsTime = Calendar.getInstance()
            smsTime.timeInMillis = msgTimeMillis
            val now = Calendar.getInstance()
            timeToSet = if (now[Calendar.DATE] == smsTime[Calendar.DATE] &&
                now[Calendar.MONTH] == smsTime[Calendar.MONTH] &&
                now[Calendar.YEAR] == smsTime[Calendar.YEAR]
            ) {
                if (System.currentTimeMillis() - msgTimeMillis <= Utils.prefs.getInt(
                        "minimumUpdateTimeInMinutes",
                        60
                    ) * 60 * 1000
                ) {
                    ApplicationClass.getAppContext().getString(R.string.since) + " " + DateFormat.format(
                        "h:mm aa",
                        smsTime
                    )
                } else {
                    ApplicationClass.getAppContext().getString(
                        R.string.today_at_,
                        DateFormat.format("h:mm aa", smsTime).toString()
                    )
                }
            } else if (now.apply { add(Calendar.DATE, -1) }[Calendar.DATE] == smsTime[Calendar.DATE] &&
                now[Calendar.MONTH] == smsTime[Calendar.MONTH] &&
                now[Calendar.YEAR] == smsTime[Calendar.YEAR]
            ) {
                ApplicationClass.getAppContext().getString(
                    R.string.yesterday_at_,
                    DateFormat.format("h:mm aa", smsTime).toString()
                )
            } else {
                // Any older time, or a future day, falls through to the full date and time.
                Utils.getContext().getString(R.string.date) + " " + DateFormat.format(
                    "dd/MM/yyyy h:mm aa",
                    smsTime
                )
            }
        } else {
            timeToSet = Utils.getContext().getString(R.string.na)
        }
        return timeToSet
    }
}
