/*
 * Sets up a HistoryRepository over the shared Room database for the given history ids, starts one
 * refresh when the object is built, and exposes the repository's LiveData of history models.
 */
package com.norvano.family360.database

import android.app.Application
import androidx.lifecycle.LiveData
import com.norvano.family360.dataModels.HistoryId
import com.norvano.family360.dataModels.ModelHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class HistoryViewModel(application: Application, id: ArrayList<HistoryId>) {
    private val viewModelJob = SupervisorJob()
    /**
     * Work runs on the main thread, and the SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    private val database = getDatabase(application)
    private val historyRepository = HistoryRepository(database, id)

    init {
        viewModelScope.launch {
            historyRepository.refreshHistories()
        }
    }

    val history: LiveData<List<ModelHistory>> = historyRepository.getHistories(id)
}
