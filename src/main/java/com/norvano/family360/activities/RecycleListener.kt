/*
 * Clears each timeline row as RecyclerView recycles it; the cast fails for any holder not from
 * TimeLineAdapter.
 */
package com.norvano.family360.activities

import androidx.recyclerview.widget.RecyclerView

import com.norvano.family360.adaptors.TimeLineAdapter

internal object RecycleListener : RecyclerView.RecyclerListener {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as TimeLineAdapter.TimeLineViewHolder
        holder.clearView()
    }
}
