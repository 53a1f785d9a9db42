/*
 * Reads a list of user ids and calls Utils.sendStopNotifToAll for each one. Children without a
 * string value are skipped, and cancellation is ignored.
 */
package com.norvano.family360.other

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class StopNotifListener:ValueEventListener{
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val list = arrayListOf<String>()
        for (snapshot in dataSnapshot.children){
            snapshot.getValue(String::class.java)?.let {
                list.add(it)
            }
        }

        // All ids are gathered first, then sent in a second pass.
        for (uid in list){
            Utils.sendStopNotifToAll(uid)
        }
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
