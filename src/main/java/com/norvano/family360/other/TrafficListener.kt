/*
 * Turns the map's traffic layer on or off from a yes/no radio choice, saves the choice under
 * trafficLayer, then closes the dialog.
 */
package com.norvano.family360.other

import android.app.Dialog
import android.content.SharedPreferences
import android.widget.RadioGroup
import com.google.android.gms.maps.GoogleMap
import com.norvano.family360.R

class TrafficListener(
    private val map: GoogleMap?,
    private val editor: SharedPreferences.Editor?,
    private val dialog: Dialog
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.yes -> {
                // A null map or editor skips only its own step, and the dialog still closes; other
                // ids do nothing.
                map?.isTrafficEnabled = true
                editor?.putBoolean("trafficLayer", true)?.apply()
                dialog.dismiss()
            }
            R.id.no -> {
                map?.isTrafficEnabled = false
                editor?.putBoolean("trafficLayer", false)?.apply()
                dialog.dismiss()
            }
        }
    }
}
