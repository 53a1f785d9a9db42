/*
 * Reacts to a choice in a radio group by loading a raw style resource onto the map. It then
 * records the chosen style name under the key mapStyle through Utils.putStringValue and closes the
 * dialog that holds the group.
 */
package com.norvano.family360.other

import android.app.Dialog
import android.content.Context
import android.widget.RadioGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.norvano.family360.R

class MapStyleListener(
    private val map: GoogleMap?,
    private val context: Context,
    private val dialog: Dialog
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.standard -> {
                // When the map is null, styling is skipped, but the name is still saved and the
                // dialog still closed. Ids other than the two handled leave everything, including
                // the dialog, untouched.
                map?.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context,
                        R.raw.standard_style
                    )
                )
                Utils.putStringValue("mapStyle", "standard")
                dialog.dismiss()
            }
            R.id.dark -> {
                map?.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context,
                        R.raw.dark_style
                    )
                )
                Utils.putStringValue("mapStyle", "dark")
                dialog.dismiss()
            }
        }
    }
}
