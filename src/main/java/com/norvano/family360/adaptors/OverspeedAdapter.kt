/*
 * Shows one row per ModelOverspeed entry with a name, a circular avatar, a speed label, an on/off
 * switch and a slider for the alert speed. A bound row writes user changes straight into its model
 * object. Turning the switch on or finishing a slider drag calls pushToDB, and turning it off
 * calls deleteFromDB. Both refresh Constants.uid from FirebaseAuth, write to two mirrored Firebase
 * paths keyed by the member's uid and the current user's uid, then send an FCM data message
 * carrying refreshOverspeed to the selected circle. Speeds are kept in metres per second and
 * converted for display by the unit setting.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.ramotion.fluidslider.FluidSlider
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelOverspeed
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import com.norvano.family360.services.SendFCM.FCMUtils
import org.json.JSONObject

class OverspeedAdapter(
    private val context: Context,
    private val modelOverspeed: ArrayList<ModelOverspeed>
) : RecyclerView.Adapter<OverspeedAdapter.MyViewHolder>() {

    /**
     * Setting null removes both mirrored nodes. It returns without writing if no user is signed
     * in, and it sends no FCM message when no circle is selected.
     */
    private fun deleteFromDB(feature: ModelOverspeed) {
        Constants.uid = FirebaseAuth.getInstance().uid
        if (Constants.uid == null) return

        FirebaseDatabase.getInstance().reference.child(Constants.OverspeedAlerts).child(
            feature.uid!!
        ).child(Constants.uid!!).setValue(null)
            .addOnSuccessListener { }
        FirebaseDatabase.getInstance().reference.child(Constants.OverspeedAlertsKeep).child(
            Constants.uid!!
        ).child(feature.uid!!).setValue(null)

        val dataToSend = JSONObject()
        dataToSend.put("refreshOverspeed", "true")
        val circleId = Utils.currentSelectedCircle()

            circleId?.let { FCMUtils().makeMessage(it, dataToSend) }
    }

    /**
     * Stores the whole feature object, including the current isAlertEnabled and speedInMps, at
     * both paths, so the second path holds the same object under the reversed key order.
     */
    private fun pushToDB(feature: ModelOverspeed) {
        Constants.uid = FirebaseAuth.getInstance().uid
        if (Constants.uid == null) return

        FirebaseDatabase.getInstance().reference.child(Constants.OverspeedAlerts).child(
            feature.uid!!
        ).child(Constants.uid!!).setValue(feature)
            .addOnSuccessListener { }
        FirebaseDatabase.getInstance().reference.child(Constants.OverspeedAlertsKeep).child(
            Constants.uid!!
        ).child(feature.uid!!).setValue(feature)

        val dataToSend = JSONObject()
        dataToSend.put("refreshOverspeed", "true")
        val circleId = Utils.currentSelectedCircle()

        circleId?.let { FCMUtils().makeMessage(it, dataToSend) }
    }

    override fun getItemCount(): Int {
        return modelOverspeed.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val modelOverspeed = modelOverspeed[position]
        holder.bindMember(modelOverspeed)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.sample_overspeed, parent, false)

        return MyViewHolder(view)
    }

    /**
     * Inner so that the row listeners can call the adapter's pushToDB and deleteFromDB.
     */
    inner class MyViewHolder(var mview: View) : RecyclerView.ViewHolder(mview) {

        fun bindMember(feature: ModelOverspeed) {
            val name = mview.findViewById<TextView>(R.id.name)
            val avatar = mview.findViewById<ImageView>(R.id.avatar)
            val speed = mview.findViewById<TextView>(R.id.speed)
            name.text = feature.name
            Glide.with(avatar.context).applyDefaultRequestOptions(
                RequestOptions.circleCropTransform().error(R.drawable.logo_with_background)
            ).load(feature.imageUrl).into(avatar)
            val slider = mview.findViewById<FluidSlider>(R.id.seekbar)
            slider.bubbleText = feature.speedInMps?.let { Utils.getSpeedWithoutUnit(it) }.toString()
            var min = 10
            var max = 100
            speed.text = feature.speedInMps?.let { Utils.getSpeed(it) }
            // The metric slider spans 15 to 160 kph and the imperial one spans 10 to 100 mph.
            // Position is the fraction of that span, for example 20 m/s is 72 kph, giving (72 -
            // 15) / 145 ≈ 0.393.
            if (Utils.getUnit() != "imperial") {
                max = 160
                min = 15
                slider.startText = "$min kph"
                slider.endText = max.toString() + " kph"
                feature.speedInMps?.let { slider.position = ((it * 3.6 - min) / (max - min)).toFloat() }
            } else {
                slider.startText = "$min mph"
                slider.endText = max.toString() + " mph"
                // Multiplying m/s by 2.236936292 gives mph, for example 20 m/s is 44.74 mph,
                // giving (44.74 - 10) / 90 ≈ 0.386.
                feature.speedInMps?.let { slider.position = ((it * 2.236936292 - min) / (max - min)).toFloat() }
            }

            val diff = max - min
            val block = mview.findViewById<RelativeLayout>(R.id.blockI)
            val toggle = mview.findViewById<SwitchCompat>(R.id.toggle)
            // Clears any listener left from an earlier bind of this recycled holder, so setting
            // isChecked below does not write to Firebase for another row.
            toggle.setOnCheckedChangeListener(null)

            if (feature.isAlertEnabled) {
                toggle.isChecked = true
                block.visibility = View.VISIBLE
                slider.visibility = View.VISIBLE
            } else {
                toggle.isChecked = false
                block.visibility = View.GONE
                slider.visibility = View.GONE
            }
            toggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        feature.isAlertEnabled = true
                        block.visibility = View.VISIBLE
                        slider.visibility = View.VISIBLE
                        pushToDB(feature)
                    } else {
                        feature.isAlertEnabled = false
                        block.visibility = View.GONE
                        slider.visibility = View.GONE
                        deleteFromDB(feature)
                    }
                }
            })

            // Maps the 0 to 1 position back to whole display units and then to m/s. In metric,
            // position 0.5 gives 15 + 72 = 87 kph, and 0.28 × 87 = 24.36 m/s. This updates only
            // the model and the labels, with no database write.
            slider.positionListener = { pos ->
                val text = min + (pos * diff).toInt()
                slider.bubbleText = text.toString()
                // km/h or mph to m/s
                var speedInMps = 0.28 * text
                if (Utils.getUnit() == "imperial") speedInMps = 0.44704 * text
                feature.speedInMps = speedInMps
                speed.text = feature.speedInMps?.let {
                    Utils.getSpeed(
                        it
                    )
                }
            }
            // The database is written once when the drag ends rather than on every position
            // change.
            slider.endTrackingListener = {
                println("Test " + feature.speedInMps)
                pushToDB(feature)
            }
        }
    }

}
