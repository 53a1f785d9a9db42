/*
 * Reads a list of user ids and calls Utils.sendStartNotif for each one. Children whose value is
 * null or not a string are skipped.
 */
package com.norvano.family360.other

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class MovementStartNotifListener:ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val list = arrayListOf<String>()
        for (snapshot in dataSnapshot.children){
            snapshot.getValue(String::class.java)?.let {
                list.add(it)
            }
        }

        // All ids are gathered before any notification is sent.
        for (uid in list){
            Utils.sendStartNotif(uid)
        }
    }
}
