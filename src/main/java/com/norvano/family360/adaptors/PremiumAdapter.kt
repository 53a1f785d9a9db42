/*
 * Shows a list of premium plans as selectable cards in a RecyclerView and highlights one selected
 * row. onBindViewHolder fills each row from its model and styles it by comparing the row position
 * with myPos. A tap stores the new position in myPos, reports the plan to the registered callback,
 * then rebinds every row so the highlight moves.
 */
package com.norvano.family360.adaptors

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.norvano.family360.R
import com.norvano.family360.dataModels.PremiumModel

class PremiumAdapter(var context: Context, var models: ArrayList<PremiumModel>) :
    RecyclerView.Adapter<PremiumAdapter.ViewHolder>() {
    /**
     * Index of the highlighted row, starting at 3; with fewer than four plans no row is
     * highlighted until the user taps one.
     */
    var myPos = 3
    var callback: PremiumOptionSelected? = null
    override fun getItemCount(): Int {
        return models.size
    }

    /**
     * Receives the tapped plan's sortId and SkuDetails, not its list position.
     */
    interface PremiumOptionSelected {
        fun premiumOption(itemId: Int, skuDetails: SkuDetails)
    }

    fun setOnPremiumOptionSelected(mCallback: PremiumOptionSelected?) {
        this.callback = mCallback
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = models[position]
        holder.tvPremium.text = models[position].price
        holder.tvCutPrice.text = models[position].overprice
        // OR-ing keeps any existing flags, and the strike-through is the same on every row, so
        // repeated binds leave it unchanged.
        holder.tvCutPrice.paintFlags = holder.tvCutPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.tvPaymentMode.text = plan.desc
        // Rows are recycled, so visibility is set in both branches; otherwise a badge could stay
        // on a reused row.
        if (plan.currentSub) {
            holder.currentSubs.visibility = View.VISIBLE
        } else {
            holder.currentSubs.visibility = View.GONE
        }
        // Every color and background is set in both branches for the same reason: a recycled row
        // could otherwise keep the previous row's selected styling.
        if (myPos == position) {
            holder.liSelect.setBackgroundResource(R.drawable.rectangle_purpal)
            holder.tvPremium.setTextColor(Color.parseColor("#ffffff"))
            holder.tvCutPrice.setTextColor(Color.parseColor("#ffffff"))
            holder.tvPaymentMode.setTextColor(Color.parseColor("#ffffff"))
            holder.tvPaymentMode.setBackgroundResource(R.drawable.rectangle_white_boder)
            holder.currentSubs.setTextColor(Color.parseColor("#ffffff"))
        } else {
            holder.liSelect.setBackgroundResource(R.drawable.rectangle_gray_boder)
            holder.tvPremium.setTextColor(Color.parseColor("#232126"))
            holder.tvCutPrice.setTextColor(Color.parseColor("#232126"))
            holder.tvPaymentMode.setTextColor(Color.parseColor("#232126"))
            holder.tvPaymentMode.setBackgroundResource(R.drawable.rectangle_purpal_boder)
            holder.currentSubs.setTextColor(Color.parseColor("#232126"))
        }
        // The listener captures position and plan from this bind. notifyDataSetChanged rebinds every row, so
        // each listener is replaced after a tap.
        holder.liSelect.setOnClickListener {
            myPos = position
            // With no callback registered, the tap still moves the highlight.
            if (callback != null) {
                callback!!.premiumOption(plan.sortId, plan.skuDetails)
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_plan, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPremium: TextView = itemView.findViewById(R.id.tvPremium)
        var tvCutPrice: TextView = itemView.findViewById(R.id.tvCutPrice)
        var tvPaymentMode: TextView = itemView.findViewById(R.id.tvPaymentMode)
        var currentSubs: TextView = itemView.findViewById(R.id.current_subscription)
        var liSelect: LinearLayout = itemView.findViewById(R.id.liSelect)

    }


}
