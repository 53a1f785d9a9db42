/*
 * If the read node is absent, a lasting listener is attached to the news reference to keep the
 * free-user flag current. If the node exists, nothing is attached.
 */
package com.norvano.family360.other

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

internal class FunctionalityOfFreeUsersListener : ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {}

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (!dataSnapshot.exists()) {
            val query: Query =
                FirebaseDatabase.getInstance().getReference().child(Constants.newsReference)
            // addValueEventListener stays attached until it is removed, so the flag is rewritten
            // on every change.
            query.addValueEventListener(FunctionalityOfFreeUsersStatusListener())
        }
    }
}
