/*
 * Exercises Presenter's set, get, update, list and continuous-read helpers against the database.
 * It idles the main looper after each request, because the callbacks are delivered there. The
 * tests check how values round-trip: a Long listener sees null after a delete, short-key maps read
 * back as ModelLocation fields, and a ModelGeofence written as an object reads back intact.
 */
package com.norvano.family360

import android.os.Looper
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGeofence
import com.norvano.family360.dataModels.ModelLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Presenter round trips in the forms the app's callers use. */
@RunWith(RobolectricTestRunner::class)
class PresenterTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun primitiveLongSetGetAndNullDelete() {
        val ref = References.getUrl("rTTFreeTrialEnd/u1")
        var set: Boolean? = null
        // The value set is 86,400,000, and set records the success flag.
        Presenter.taskForSETRequest(ref, 86_400_000L) { ok, _ -> set = ok }
        idle()
        val seen = ArrayList<Long?>()
        // Registered after the set, so its first delivery is the stored value, then null once the
        // node is deleted: seen becomes [86400000, null].
        val listener = Presenter.taskForContinuousData(ref, Long::class.java) { v, _ -> seen.add(v) }
        idle()
        Presenter.taskForSETRequest(ref, null) { _, _ -> }
        idle()
        var status: String? = null
        // A get on the deleted node passes a null value with the status noDataExists.
        Presenter.taskForGETRequest(ref, Long::class.java) { v, s -> assertNull(v); status = s }
        idle()
        ref.removeEventListener(listener)
        assertEquals(true, set)
        assertEquals(listOf(86_400_000L, null), seen)
        assertEquals("noDataExists", status)
    }

    @Test
    fun shortKeyModelsThroughUpdateAndLists() {
        // LocationService writes member records as short-key maps (Utils.shortenLocationJson)
        val short = hashMapOf<String, Any?>("u" to "u1", "m" to 27.5, "l" to 80.25, "z" to "Ann", "ls" to false, "eC" to 4)
        var updated = false
        // One multi-path update writes both the member record and the user's circle list. Its keys
        // are paths relative to the base reference.
        Presenter.taskForUPDATERequest(References.baseRef(), hashMapOf<String?, Any?>(
            References.populateMemberList("c1", "u1") to short, "UsersInfo/u1/isAMemberOfCircles" to arrayListOf("c1", "c2"))) { ok, _ -> updated = ok }
        idle()
        var member: ModelLocation? = null
        // The four reads are queued together and are all answered by the single idle below.
        Presenter.taskForGETRequest(References.getUrl(References.populateMemberList("c1", "u1")), ModelLocation::class.java) { v, _ -> member = v }
        var members: ArrayList<ModelLocation?>? = null
        Presenter.taskForGETListRequest(References.getUrl(References.listPopulateMemberList("c1")), ModelLocation::class.java) { l: ArrayList<ModelLocation?>?, _ -> members = l }
        var circles: ArrayList<String?> = ArrayList()
        Presenter.taskForCONTINUOUSGetListRequest(References.getUrl("UsersInfo/u1/isAMemberOfCircles"), String::class.java) { l: ArrayList<String?>, _ -> circles = l }
        var missing: String? = null
        // Geofences/none holds no data, so the continuous list read reports noDataExists.
        Presenter.taskForCONTINUOUSGetListRequest<ModelGeofence>(References.getUrl("Geofences/none"), ModelGeofence::class.java) { _, s -> missing = s }
        idle()
        assertEquals(true, updated)
        assertEquals("u1", member?.uid)
        // The short key m carries latitude, so 27.5 reads back as member.latitude.
        assertEquals(27.5, member!!.latitude, 0.0)
        assertEquals(false, member?.sharingLocation)
        assertEquals(4, member?.errorCode)
        assertEquals(listOf("Ann"), members!!.map { it?.userName })
        assertEquals(listOf("c1", "c2"), circles)
        assertEquals("noDataExists", missing)
    }

    @Test
    fun pojoWrittenBySetReadsBack() {
        val ref = References.getUrl(References.getGeofence("c1", "g1"))
        Presenter.taskForSETRequest(ref, ModelGeofence("Home", "g1", 27.1, 80.2, 150f, "u1", "Ann", 3)) { _, _ -> }
        idle()
        var place: ModelGeofence? = null
        Presenter.taskForGETRequest(ref, ModelGeofence::class.java) { v, _ -> place = v }
        idle()
        assertEquals("Home", place?.placeName)
        assertEquals(150f, place!!.radius, 0f)
        assertEquals(3, place?.iconCode)
    }
}
