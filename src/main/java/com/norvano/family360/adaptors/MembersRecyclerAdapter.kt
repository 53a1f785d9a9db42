/*
 * Builds a single list in which a dash row comes first, then one row per member, then an
 * add-member row and last a horizontal strip of feature cards. getItemViewType maps each position
 * to one of four view types, and onCreateViewHolder and onBindViewHolder inflate and fill the
 * matching holder. Member rows read list at position minus one because of the dash row in front.
 * setList swaps the backing list but does not itself notify the adapter of the change.
 */
package com.norvano.family360.adaptors

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.R
import com.norvano.family360.ViewHolders.MemberViewHolder
import com.norvano.family360.activities.CircleMap
import com.norvano.family360.activities.showCircleInfo
import com.norvano.family360.dataModels.ModelFeature
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Utils

/**
 * context is used for starting activities and reading strings, and activity and circleMap are
 * handed to each member row when it binds.
 */
class MembersRecyclerAdapter(private val context: FragmentActivity?, private var list: List<ModelLocation>, private val circleMap: CircleMap, private val activity: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    private class FeatureHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var featureRecycler: RecyclerView = itemView.findViewById(R.id.featureView)
    }

    /**
     * Opens the circle info screen for the currently selected circle, but only when FirebaseAuth
     * has a signed-in uid. It throws if context is null at that point.
     */
    private fun showCircleInfo()
    {
        val auth = FirebaseAuth.getInstance()
        val pushId = Utils.currentSelectedCircle()
        if (auth.uid != null)
        {
            val intent = Intent(this.context, showCircleInfo::class.java)
            intent.putExtra("circlePushId", pushId)
            this.context!!.startActivity(intent)
        }
    }

    private class AddMemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var layoutContainer: LinearLayout = itemView.findViewById(R.id.layout_container)
    }

    private class DashHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var layout: RelativeLayout = itemView.findViewById(R.id.dash)
    }

    // 3 for Header & Footer | 1 for each Member

    override fun getItemCount(): Int
    {
        // For example, two members give five rows: dash at 0, members at 1 and 2, add-member at 3
        // and features at 4.
        return list.size + 3
    }

    override fun getItemViewType(position: Int): Int
    {
        // Position 0 is tested first, so even an empty list still gives three rows: dash at 0,
        // add-member at 1 and features at 2.
        return if (position == 0)
        {
            DASH_TYPE
        }
        else if (position == itemCount - 2)
        {
            ADD_MEMBER
        }
        else if (position == itemCount - 1)
        {
            FEATURE_RECYCLER
        }
        else
            POST_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        when (holder.itemViewType)
        {
            ADD_MEMBER -> (holder as AddMemberHolder).layoutContainer.setOnClickListener { showCircleInfo() }
            // The minus one skips the dash row, so position 1 shows list[0].
            POST_TYPE -> (holder as MemberViewHolder).bindMember(list[position - 1], activity, circleMap)
            DASH_TYPE -> {
                (holder as DashHolder).layout.visibility = View.VISIBLE
            }

            FEATURE_RECYCLER ->
            {
                holder as FeatureHolder
                // Both feature cards are rebuilt from string resources on every bind, with indexes
                // 0 and 1 passed alongside each title and description.
                val modelFeatures: MutableList<ModelFeature> = ArrayList()
                modelFeatures.add(ModelFeature(context?.getString(R.string.action_0), context?.getString(R.string.desc_0), 0))
                modelFeatures.add(ModelFeature(context?.getString(R.string.action_1), context?.getString(R.string.desc_1), 1))
                val featureAdapter = FeatureAdapter(context, modelFeatures)
                // The nested list scrolls sideways inside its vertical parent, and it gets a new
                // adapter and layout manager each time this row binds.
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.featureRecycler.layoutManager = linearLayoutManager
                holder.featureRecycler.adapter = featureAdapter
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val holder: RecyclerView.ViewHolder
        when (viewType)
        {
            DASH_TYPE ->
            {
                holder = DashHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dash, parent, false))
            }
            POST_TYPE -> holder = MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sample_member_in_navigation, parent, false))
            ADD_MEMBER -> holder = AddMemberHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_member_unit, parent, false))
            FEATURE_RECYCLER -> holder = FeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.feature_unit, parent, false))
            else ->
            {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.feature_unit, parent, false)
                holder = FeatureHolder(v)
            }
        }
        return holder
    }

    fun setList(list: List<ModelLocation>)
    {
        this.list = list
    }

    /**
     * These values must stay distinct, because getItemViewType, onCreateViewHolder and
     * onBindViewHolder all branch on them.
     */
    companion object
    {
        private const val POST_TYPE = 0
        private const val DASH_TYPE = 1
        private const val ADD_MEMBER = 2
        private const val FEATURE_RECYCLER = 3
    }
}
