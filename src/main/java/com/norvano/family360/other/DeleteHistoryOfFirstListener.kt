package com.norvano.family360.other

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class DeleteHistoryOfFirstListener(private val threshold: Int, private val uid: String) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Log.e("UTIL", "The children count is " + snapshot.childrenCount + " and "+ threshold)
        // Below threshold nothing is deleted. Once it is reached, every child is removed, not only
        // the oldest.
        if (snapshot.childrenCount >= threshold) {
            for (snapshot1 in snapshot.children) {
                Log.i("UTIL","The snap ref is " +snapshot1.ref)
                snapshot1.ref.setValue(null)
                // Each child's key also names entries under dateHistory and dateHistoryCount for
                // this uid, which are cleared with it.
                if (snapshot1.ref.key != null) {
                    val ref2 =
                        FirebaseDatabase.getInstance()
                            .reference.child(Constants.userLocationHistory).child(uid)
                            .child(Constants.dateHistory)
                            .child(snapshot1.ref.key!!)
                    ref2.setValue(null)
                    Log.i("Utils","Ref2 is $ref2")
                    val ref3 =
                        FirebaseDatabase.getInstance()
                            .reference.child(Constants.userLocationHistory).child(uid)
                            .child("dateHistoryCount")
                            .child(snapshot1.ref.key!!)
                    ref3.setValue(null)
                    Log.i("Utils","Ref3 is $ref3")
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {

    }
}
