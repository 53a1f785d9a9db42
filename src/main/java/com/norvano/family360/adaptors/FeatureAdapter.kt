/*
 * Binds each feature model's title and description into a card inflated from sample_feature, one
 * card per list entry.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelFeature

/**
 * Feature cards in the member list, each with its title and description.
 */
class FeatureAdapter(private val context: Context?, private val features: MutableList<ModelFeature>) :
    RecyclerView.Adapter<FeatureAdapter.ViewHolder>() {

    override fun getItemCount(): Int = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.sample_feature, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = features[position].title
        holder.description.text = features[position].description
    }

    /**
     * Holds the two text views found once at creation, so rebinding a recycled card skips the view
     * lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
    }
}
