/*
 * Runs after a write to the reference succeeds. It stops keeping the node synced, removes the
 * dummy child, then reads the node once so entries beyond limit can be trimmed.
 */
package com.norvano.family360.other

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DatabaseReference

import kotlin.jvm.internal.Ref

internal class CheckAndDeleteExtraHistoryOnSuccess(private val reference: DatabaseReference, val limit: Int, val count: Ref.IntRef, val name: String):OnSuccessListener<Void>{
    override fun onSuccess(v: Void?) {
        reference.keepSynced(false)
        reference.child("dummy").removeValue()
        reference.addListenerForSingleValueEvent(CheckAndDeleteExtraHistoryListener(this))
    }
}
