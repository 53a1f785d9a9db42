/*
 * Keeps a Room cache of per-user, per-date location history in step with Firebase Realtime
 * Database and exposes it as LiveData. getHistories maps cached rows for the given ids to
 * ModelHistory, so observers see rows as soon as refreshHistories inserts them. refreshHistories
 * walks the constructor's id list on the IO dispatcher. Earlier dates are fetched only while
 * uncached, and the final date is re-fetched at most every two minutes.
 */
package com.norvano.family360.database

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.google.firebase.database.FirebaseDatabase
import com.norvano.family360.dataModels.HistoryId
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryRepository(private val database: LocationHistoryDatabase,private val historyIds : ArrayList<HistoryId>) {

    fun getHistories(historyIds : ArrayList<HistoryId>): LiveData<List<ModelHistory>> {
        // Reads the ids passed here, not the constructor list that refreshHistories uses.
        return Transformations.map(database.historyDao.getHistories(historyIds.map { it.id })) {
            it.asDomainModel()
        }
    }

    suspend fun refreshHistories() {
        withContext(Dispatchers.IO) {
            for (h in historyIds)
            {
                val firebaseDatabaseInstance = FirebaseDatabase.getInstance()
                val fbNode = firebaseDatabaseInstance.reference.child(Constants.userLocationHistory)
                    .child(h.userId).child(Constants.dateHistory).child(h.date)

                //DOWNLOAD TASK
                if(h != historyIds[historyIds.size - 1])
                {
                    // Each entry that is not the last is downloaded only when Room has no rows for
                    // its id yet.
                    if (database.historyDao.getHistory(h.id).isEmpty())
                    {
                        NetworkClient().taskForLocationHistoryList(fbNode, false){
                            // Inserts run in a separate coroutine, so refreshHistories can return
                            // before they finish.
                            GlobalScope.launch(Dispatchers.IO) {
                                Log.e("REPO","Live data set line 37")
                                database.historyDao.insertAll(*it.asDatabaseModel(h.id))
                            }
                        }
                    }
                }//UPDATE TASK
                else {

                    if(h.date != "NA")
                    {
                        val prevUpdateTime = Utils.getLongValue("update"+h.id)
                        val timePassed = System.currentTimeMillis() - prevUpdateTime
                        Log.e("REPO","Passed time is $timePassed")
                        // Refetches only after two minutes (120000 ms): an update stored 90000 ms
                        // ago is skipped.
                        if(timePassed >= 2 * 60* 1000)
                        {
                            NetworkClient().taskForLocationHistoryList(fbNode, true){
                                GlobalScope.launch(Dispatchers.IO) {
                                    Log.e("REPO","Live data set line 46")
                                    if (!it.isEmpty())
                                    {
                                        database.historyDao.insertAll(*it.asDatabaseModel(h.id))
                                        // The update time is stored only after a non-empty result,
                                        // so an empty fetch is retried on the next call.
                                        Utils.putLongValue("update"+h.id,System.currentTimeMillis())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
