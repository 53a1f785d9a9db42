/*
 * Subscribes once, at construction, to a member's record through Presenter.taskForContinuousData
 * and mirrors each value into LiveData for observers. onCleared detaches that same listener from
 * that same reference, so the subscription ends with the view model.
 */
package com.norvano.family360.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation

/**
 * The tracked member's record under <populateMemberListNavigation>/<circle>/<uid>, live for as
 * long as the view model lives. Null while the record is missing.
 */
class TrackViewModel(application: Application, circleId: String, uid: String) : AndroidViewModel(application) {
    private val ref = References.getUrl(References.populateMemberList(circleId, uid))
    private val coordinates = MutableLiveData<ModelLocation?>()
    val liveCoordinates: LiveData<ModelLocation?> = coordinates
    /**
     * The callback's second argument is ignored, and a null location is published as null.
     */
    private val listener = Presenter.taskForContinuousData(ref, ModelLocation::class.java) { location, _ ->
        coordinates.value = location
    }

    override fun onCleared() {
        ref.removeEventListener(listener)
    }
}
