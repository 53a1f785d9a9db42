/*
 * Shows one cell per place icon, drawing each through the hosting edit screen and reporting taps
 * to a single optional listener. The listener is set after construction, and taps that come before
 * that are ignored.
 */
package com.norvano.family360.adaptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvano.family360.R
import com.norvano.family360.activities.EditMyPlace
import com.norvano.family360.dataModels.PlaceIcon

/**
 * The place-icon grid: each icon with its description. A tap reports the icon's code (PlaceIcon.res),
 * which EditMyPlace.getIcon turns into the drawable shown here.
 */
class IconsForPlaceListAdaptor(private val activity: EditMyPlace, private val icons: ArrayList<PlaceIcon>) :
    RecyclerView.Adapter<IconsForPlaceListAdaptor.ViewHolder>() {
    /**
     * Null until setOnIconSelected is called; a later call replaces the earlier listener.
     */
    private var listener: IconClicked? = null

    interface IconClicked {
        fun iconClicked(iconId: Int)
    }

    fun setOnIconSelected(listener: IconClicked) {
        this.listener = listener
    }

    override fun getItemCount(): Int = icons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.sample_place_icon, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val icon = icons[position]
        holder.icon.setImageResource(activity.getIcon(icon.res))
        holder.desc.text = icon.desc
        // The click handler is reset on every bind, so a recycled cell reports the code of the
        // icon it now shows, not the one it showed before.
        holder.itemView.setOnClickListener { listener?.iconClicked(icon.res) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val desc: TextView = view.findViewById(R.id.desc)
    }
}
