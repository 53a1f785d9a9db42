/*
 * Reads values from Firebase Realtime Database references and hands the results to callers through
 * completion callbacks, each read using a single-value listener. Two of the reads first turn on
 * keepSynced and write a throwaway value next to the data. Only after that write succeeds do they
 * remove the value, turn syncing off and read. Location history entries are converted from raw
 * snapshot values to ModelHistory through a Gson JSON round trip. Every failure path reports an
 * empty or null result instead of an error.
 */
package com.norvano.family360.database

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.other.Utils

class NetworkClient{

    /**
     * Completes with true and the node's String value, which is null when the node is absent; a
     * cancelled read completes with false and null.
     */
    fun taskForGETString(ref: DatabaseReference, completion: (Boolean, String?)-> Unit){

        ref.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot){
                completion(true, snapshot.getValue(String::class.java))
            }

            override fun onCancelled(error: DatabaseError){
                completion(false, null)
            }
        })

    }

    fun taskForGETStringList(ref: Query, dummyRef:  DatabaseReference,completion: (Boolean, ArrayList<String>)-> Unit){
        ref.keepSynced(true)
        // Writing to the dummy node first makes the following read come from a synced state
        Presenter.taskForSETRequest(dummyRef,"Family360"){ success, _ ->
            if(success){
                // The dummy value is removed without waiting for the result, and the read below is
                // registered right away.
                dummyRef.removeValue()
                ref.keepSynced(false)
                ref.addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot){
                        val refList = arrayListOf<String>()

                        for (ds in snapshot.children){
                            // Children whose value reads as null are skipped, so the list can be
                            // shorter than the child count; order follows the snapshot's child
                            // order.
                            if (ds.getValue(String::class.java) != null){
                                refList.add(ds.getValue(String::class.java)!!)
                            }
                        }
                        completion(true, refList)
                    }

                    override fun onCancelled(error: DatabaseError){
                        completion(false, arrayListOf())
                    }
                })


            }else{
                // A failed dummy write reports false with an empty list, and no read is made.
                completion(false, arrayListOf())
            }
        }

    }


    /**
     * Completes with the entries whose accuracy is set, keyed by child key so each child
     * contributes at most one entry; since values come out of a HashMap, list order does not
     * follow database order.
     */
    fun taskForLocationHistoryList(ref: DatabaseReference, forceSync: Boolean, completion: (ArrayList<ModelHistory>) -> Unit){

        val modelHistoryMap = HashMap<String?, ModelHistory>()

        Log.i("NC", "The ref is $ref & bool is ${Utils.getPrefs().getBoolean("allFreshLocationHistoryFetchForAll", true)}")

        // The read runs only for premium users or while the preference flag is true, which is also
        // its value when unset; otherwise completion is never called.
        if ((Utils.premiumUser() || Utils.getPrefs().getBoolean("allFreshLocationHistoryFetchForAll", true))){

            if ( forceSync ){
                ref.keepSynced(true)
                // A dummy entry is written and removed again before reading the history
                val dummyHistory = ModelHistory("NA", null, null, null, null, 0.0, 0L)
                // Success of the dummy write starts the read; a failure, via the chained failure
                // listener, completes with an empty list without reading.
                ref.child("dummy").setValue(dummyHistory).addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(result: Void?) {

                        // Syncing is turned off only after the dummy write succeeds, so the cache
                        // stays synced across that write.
                        ref.keepSynced(false)

                        ref.child("dummy").removeValue()

                        ref.addListenerForSingleValueEvent(object : ValueEventListener{
                            override fun onDataChange(snapshot: DataSnapshot) {
                                if (snapshot.exists()){
                                    for (ds in snapshot.children){
                                        val history = ds.value
                                        val gson = Gson()
                                        val jsonHistory = gson.toJson(history)
                                        // Each child's raw value (maps or primitives) is
                                        // serialized to JSON and parsed back into ModelHistory, so
                                        // fields are matched by their JSON names.
                                        val modelHistory = Gson().fromJson(jsonHistory, ModelHistory::class.java)
                                        if (modelHistory.accuracy != null){
                                            modelHistoryMap[ds.key] = modelHistory
                                        }
                                    }

                                    completion(ArrayList(modelHistoryMap.values))
                                }else{
                                    // A missing node still completes, with an empty list.
                                    completion(ArrayList(modelHistoryMap.values))
                                }
                            }

                            override fun onCancelled(error: DatabaseError){
                                completion(arrayListOf())
                            }
                        })

                    }

                }).addOnFailureListener { completion(arrayListOf()) }
            }else{
                // Without forceSync the node is read directly, with the same conversion and
                // accuracy filter as the forced path.
                ref.addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        Log.i("NC", "The snapshot value is ${snapshot.value}")
                        if (snapshot.exists()){
                            for (ds in snapshot.children){
                                val history = ds.value
                                val gson = Gson()
                                val jsonHistory = gson.toJson(history)
                                val modelHistory = Gson().fromJson(jsonHistory, ModelHistory::class.java)
                                if (modelHistory.accuracy != null){
                                    modelHistoryMap[ds.key] = modelHistory
                                }
                            }

                            completion(ArrayList(modelHistoryMap.values))
                        }else{
                            completion(ArrayList(modelHistoryMap.values))
                        }
                    }

                    override fun onCancelled(error: DatabaseError){
                        completion(arrayListOf())
                    }

                })
            }
        }
    }
}
