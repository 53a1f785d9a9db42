/*
 * Shows one row per member for a single place, each with that member's name, a round photo and two
 * switches for arrival and departure alerts. Both switches start from whether the member's uid
 * appears in arrivalList or departureList. Each toggle calls UserValidation.refreshAlerts for
 * editGeofenceId, then sends a set request for that member under the current user's alerts of the
 * chosen kind. Turning a switch on sends "0" and turning it off sends null.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

/**
 * arrivalList and departureList may be null, and then every switch starts off; editGeofenceId
 * picks the place that all rows in this adapter act on.
 */
class MemberPlaceAlertAdaptor(private val context: Context, private val modelFeatures: List<ModelLocation>, val arrivalList: Collection<Any?>?, val departureList: Collection<Any?>?, val editGeofenceId: String) : RecyclerView.Adapter<MemberPlaceAlertAdaptor.MyViewHolder>()
{
    override fun getItemCount(): Int
    {
        return modelFeatures.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int)
    {
        holder.bindMember(modelFeatures[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
    {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_place_notif, null)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(private val mview: View) : RecyclerView.ViewHolder(mview)
    {
        /**
         * Views are looked up again on each bind, so one holder can be rebound to any member as
         * rows are recycled.
         */
        fun bindMember(member: ModelLocation?)
        {
            val featureName: TextView = mview.findViewById(R.id.name_of_member)
            val featureImage: ImageView = mview.findViewById(R.id.image_of_member)
            val arrival: SwitchCompat = mview.findViewById(R.id.arrivalSwitch)
            val departure: SwitchCompat = mview.findViewById(R.id.departureSwitch)
            // Detach listeners from a recycled view before restoring the switch states
            arrival.setOnCheckedChangeListener(null)
            departure.setOnCheckedChangeListener(null)
            // The lookup is by uid; for example, with arrivalList holding "a1" and member uid "a1"
            // the switch starts on, while a missing list or a null member uid leaves it off unless
            // the list holds null.
            arrival.isChecked = arrivalList?.contains(member?.uid) ?: false
            departure.isChecked = departureList?.contains(member?.uid) ?: false
            // refreshAlerts runs before the request on every toggle, whether the switch turns on
            // or off.
            arrival.setOnCheckedChangeListener { _, isChecked ->

                UserValidation.refreshAlerts(editGeofenceId)
                if (isChecked)
                {
                    // The request goes to the alerts path for this place, the current user and
                    // "Arrival", with "/" and the member uid added, so a uid "a1" ends the path
                    // with "/a1"; the result callback ignores both success and message.
                    Presenter.taskForSETRequest(References.getUrl(References.getGeofenceAlerts(editGeofenceId, Utils.getUid(), "Arrival") + "/" + member?.uid), "0") { _: Boolean, _: String? ->
                    }
                }
                else
                {
                    Presenter.taskForSETRequest(References.getUrl(References.getGeofenceAlerts(editGeofenceId, Utils.getUid(), "Arrival") + "/" + member?.uid), null) { _: Boolean, _: String? ->
                    }
                }
            }
            // Mirrors the arrival listener, except the path segment is "Departure".
            departure.setOnCheckedChangeListener { _, isChecked ->

                UserValidation.refreshAlerts(editGeofenceId)
                if (isChecked)
                {
                    Presenter.taskForSETRequest(References.getUrl(References.getGeofenceAlerts(editGeofenceId, Utils.getUid(), "Departure") + "/" + member?.uid), "0") { _: Boolean, _: String? ->
                    }
                }
                else
                {
                    Presenter.taskForSETRequest(References.getUrl(References.getGeofenceAlerts(editGeofenceId, Utils.getUid(), "Departure") + "/" + member?.uid), null) { _: Boolean, _: String? ->
                    }
                }
            }
            featureName.text = member?.userName

            // The photo is cropped to a circle, and if it fails to load the logo drawable is shown
            // instead.
            Glide.with(featureImage.context).load(member?.userImageUrl).apply(RequestOptions.circleCropTransform().error(R.drawable.logo_with_background)).into(featureImage)
        }

    }
}
