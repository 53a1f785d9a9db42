/*
 * Clears dated history for one user once a snapshot holds at least threshold entries. Each child
 * is deleted at its own reference, and its key is then deleted under the user's dateHistory and
 * dateHistoryCount nodes, so all three stay in step. Below the threshold nothing is removed, and
 * cancellation is ignored.
 */
package com.norvano.family360.other

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class DeleteHistoryOfFirstListener(private val threshold: Int, private val uid: String) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Log.e("UTIL", "The children count is " + snapshot.childrenCount + " and "+ threshold)
        // The >= means a count equal to the threshold clears entries; with threshold 5 and 5
        // children, all 5 are removed.
        if (snapshot.childrenCount >= threshold) {
            for (dateEntry in snapshot.children) {
                Log.i("UTIL","The snap ref is " +dateEntry.ref)
                dateEntry.ref.setValue(null)
                // A reference key is null only at the database root, and in that case the two
                // sibling deletes are skipped.
                if (dateEntry.ref.key != null) {
                    val dateHistoryRef =
                        FirebaseDatabase.getInstance()
                            .reference.child(Constants.userLocationHistory).child(uid)
                            .child(Constants.dateHistory)
                            .child(dateEntry.ref.key!!)
                    dateHistoryRef.setValue(null)
                    Log.i("Utils","Ref2 is $dateHistoryRef")
                    val dateHistoryCountRef =
                        FirebaseDatabase.getInstance()
                            .reference.child(Constants.userLocationHistory).child(uid)
                            .child("dateHistoryCount")
                            .child(dateEntry.ref.key!!)
                    dateHistoryCountRef.setValue(null)
                    Log.i("Utils","Ref3 is $dateHistoryCountRef")
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {

    }
}
