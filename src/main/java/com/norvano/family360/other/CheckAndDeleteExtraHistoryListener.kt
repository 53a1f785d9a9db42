/*
 * Trims a history node that has grown past its limit. The excess is stored in the shared counter
 * and passed, with the node name, to Utils.deleteHistoryOfFirst.
 */
package com.norvano.family360.other

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class CheckAndDeleteExtraHistoryListener(private val outer:CheckAndDeleteExtraHistoryOnSuccess):ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Remove the oldest entries beyond the allowed limit
        if (dataSnapshot.exists() && dataSnapshot.childrenCount > outer.limit) {
            Log.e("Utils","Deleting extra history! " +dataSnapshot.childrenCount)
            // For example, 35 children with a limit of 30 stores 5; childrenCount is a Long, hence
            // toInt.
            outer.count.element = (dataSnapshot.childrenCount - outer.limit).toInt()
            Utils.deleteHistoryOfFirst(outer.count.element,outer.name)
        }
    }
}
