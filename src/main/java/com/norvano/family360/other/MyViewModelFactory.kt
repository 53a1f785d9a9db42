/*
 * Supplies a ViewModelProvider with a TrackViewModel built from the application, circle id and uid
 * held by the factory.
 */
package com.norvano.family360.other

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norvano.family360.viewmodels.TrackViewModel

/**
 * Builds the TrackViewModel for one member of one circle.
 */
class MyViewModelFactory(
    private val application: Application,
    private val circleId: String,
    private val uid: String
) : ViewModelProvider.Factory {
    /**
     * Whatever modelClass is requested, a TrackViewModel comes back under an unchecked cast, so
     * this factory answers only requests for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TrackViewModel(application, circleId, uid) as T
}
