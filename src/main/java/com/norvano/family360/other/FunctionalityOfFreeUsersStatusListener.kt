/*
 * Copies whether the watched node exists into the disableAllFunctionalityOfFreeUsers preference:
 * true when data is present, false when it is absent. apply() writes asynchronously, and database
 * errors leave the stored value unchanged.
 */
package com.norvano.family360.other

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FunctionalityOfFreeUsersStatusListener : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            Utils.getPrefs()
                .edit().putBoolean(Constants.disableAllFunctionalityOfFreeUsers, true).apply()
        } else {
            Utils.getPrefs()
                .edit().putBoolean(Constants.disableAllFunctionalityOfFreeUsers, false).apply()
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {}
}
