/*
 * A function object that takes a list of member ids. It marks the member-list path of each id,
 * built with key, for removal in a shared update map, sends that map as a single update request,
 * and passes only the success flag on.
 */
package com.norvano.family360.other

import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References

/**
 * Each id from the list adds a path set to null; updateMap, including any entries it already
 * holds, then goes out in one update request.
 */
internal class UserValidationDeleteMemberEntries(
  private val updateMap: HashMap<String, Any?>,
  private val key: String,
  private val callback: (success: Boolean) -> Unit
) : (ArrayList<String>, String?) -> Unit {

  /**
   * The message argument is never read.
   */
  override fun invoke(list: ArrayList<String>, message: String?) {
    if(list.isNotEmpty()) {
      for(s in list) {
        if (s != null)
          // The path comes from References.populateMemberList for the id and key, and it is stored
          // with a null value.
          References.populateMemberList(s, key).also { updateMap[it] = null }
      }
    }
    println("The update map is $updateMap")
    // The callback receives only the success flag; the server message is dropped.
    Presenter.taskForUPDATERequest(
      References.baseRef(), updateMap
    ) { success: Boolean, _: String? ->
      callback(success)
    }
  }

}
