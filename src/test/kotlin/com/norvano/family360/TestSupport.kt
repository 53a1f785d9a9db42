/*
 * Central helpers every test builds on. Writes go through Firebase Database and then idle the main
 * looper, and reads do the same with a one-shot listener. circle and member seed the nodes the app
 * reads, and signUp also copies the new uid into Constants.uid.
 */
package com.norvano.family360

import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.other.Constants
import com.norvano.family360.other.Utils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

/**
 * What the tests share: sign-in through the auth stand-in, the database tree, circles and member records written
 * as the app writes them, and the main looper (database callbacks run there).
 */
object TestSupport {
    /**
     * Runs every task on the main looper that is due now, without advancing the clock.
     */
    @JvmStatic fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Robolectric runs no content providers, so the manifest's WorkManager start-up is done here: an in-memory work
     *  database the test thread may query, work run on the calling thread. */
    @JvmStatic fun initWorkManager(): WorkManagerImpl {
        // Runs each task at once on the calling thread, so enqueued work and queries finish inside
        // the call.
        val now = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
        // setDelegate makes WorkManager.getInstance return this instance from now on.
        return WorkManagerImpl(RuntimeEnvironment.getApplication(), config, WorkManagerTaskExecutor(now), true)
            .also { WorkManagerImpl.setDelegate(it) }
    }

    /** Idles the main looper until done() holds: Room, address lookups and the local FCM endpoint work on threads of their own. */
    @JvmStatic fun settle(done: () -> Boolean): Boolean {
        // Gives up after 30 s, polling every 10 ms, and returns false on timeout instead of
        // throwing.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            idle()
            // done() is checked after each idle, so results that other threads post to the main
            // looper are delivered first.
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    @JvmStatic fun ref(path: String): DatabaseReference = FirebaseDatabase.getInstance().reference.child(path)

    @JvmStatic fun write(path: String, value: Any?) {
        ref(path).setValue(value)
        idle()
    }

    /** The raw value at path (Map, List, Long, Double, String, Boolean) or null. */
    @JvmStatic fun read(path: String): Any? {
        var value: Any? = null
        // The listener fills value during idle(). If nothing is delivered, or the read is
        // cancelled, null is returned.
        ref(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /** Makes an account through the auth stand-in, signs it in and names it, as the app's sign-in leaves it. */
    @JvmStatic fun signUp(name: String, email: String = "${name.lowercase()}@example.com", password: String = "secret1"): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(email, password)
        // currentUser!! throws if creating the account left no user signed in.
        auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
        idle()
        Constants.uid = auth.uid
        return auth.uid!!
    }

    /** A circle with these members, in the nodes newCircleSetup and JoinCircle write, selected for the signed-in user. */
    @JvmStatic fun circle(id: String, name: String, code: String, vararg members: String) {
        write("circleMap/$code", id)
        // members[0] becomes admin, so at least one member is required or the indexing throws.
        write("circleInfo/$id", mapOf("groupName" to name, "randomIdentifier" to code, "groupUid" to id,
            "adminUid" to members[0], "groupMembersUID" to members.toList(), "timeStampCreated" to mapOf("timeStamp" to 1L)))
        for (m in members) {
            write("groupsOwnedByUsers/$m/$id", mapOf("groupName" to name, "groupUid" to id, "randomIdentifier" to code))
            // Appends id to each member's existing list as read back from the database, and a
            // missing list starts empty. Calling circle twice with the same id adds it twice.
            write("UsersInfo/$m/isAMemberOfCircles", ((read("UsersInfo/$m/isAMemberOfCircles") as? List<*>).orEmpty() + id))
        }
        // Stores the circle as the selected one in preferences.
        Utils.saveSelectedCircleToPrefs(name, id)
    }

    /** A member's location record, as LocationService writes it (Utils.shortenLocationJson's short keys). */
    @JvmStatic fun member(circle: String, uid: String, name: String, lat: Double, lng: Double, time: Long = System.currentTimeMillis()) {
        // Mind the order: longitude is passed before latitude in this constructor call.
        val location = ModelLocation(uid, lng, lat, name, null, hashMapOf(Constants.firebase_update_timestamp to time), 0f, 10f, "80", "Google")
        location.address = "Main Street"
        // The same short-key record goes both to the circle's member list and to the user's own
        // location node.
        write(References.populateMemberList(circle, uid), Utils.shortenLocationJson(location))
        write(References.usersLocationInfo(uid), Utils.shortenLocationJson(location))
    }
}
