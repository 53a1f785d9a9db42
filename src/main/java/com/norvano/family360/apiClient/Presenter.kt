package com.norvano.family360.apiClient

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.lang.reflect.Type

/**
 * Reads and writes on the database. Values go through Gson both ways, so the models' short
 * @SerializedName keys are what is stored and read back. A missing node reads as null (lists:
 * empty) with the status "noDataExists"; other failures pass the error message.
 */
object Presenter {

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    interface PresenterCallback {
        fun onSuccess(result: HashMap<String?, String?>?)
        fun onFailure(e: Exception?, errorMessage: String?)
    }

    fun <T> taskForGETRequest(ref: DatabaseReference, clazz: Class<out T>, completion: (T?, String?) -> Unit) {
        ref.addListenerForSingleValueEvent(valueListener(clazz, completion))
    }

    fun <T> taskForContinuousData(ref: DatabaseReference, clazz: Class<out T>, completion: (T?, String?) -> Unit): ValueEventListener =
        valueListener(clazz, completion).also { ref.addValueEventListener(it) }

    fun <T> taskForGETListRequest(ref: DatabaseReference, clazz: Class<out T>, completion: (ArrayList<T>, String?) -> Unit) {
        ref.addListenerForSingleValueEvent(listListener(clazz, completion))
    }

    fun <T> taskForCONTINUOUSGetListRequest(ref: DatabaseReference, clazz: Class<out T>, completion: (ArrayList<T>, String?) -> Unit): ValueEventListener =
        listListener(clazz, completion).also { ref.addValueEventListener(it) }

    /** A null value deletes the node. */
    fun taskForSETRequest(ref: DatabaseReference, value: Any?, completion: (Boolean, String?) -> Unit) {
        ref.setValue(encode(value)).whenDone(completion)
    }

    fun taskForSETRequest(ref: DatabaseReference, value: Any?, callback: PresenterCallback) {
        ref.setValue(encode(value)).addOnCompleteListener {
            if (it.isSuccessful) callback.onSuccess(null) else callback.onFailure(it.exception, it.exception?.message)
        }
    }

    /** Multi-path update below ref: keys are slash paths, a null value deletes that path. */
    fun taskForUPDATERequest(ref: DatabaseReference, map: Map<out String?, Any?>, completion: (Boolean, String?) -> Unit) {
        ref.updateChildren(map.entries.associate { it.key.toString() to encode(it.value) }).whenDone(completion)
    }

    private fun Task<Void>.whenDone(completion: (Boolean, String?) -> Unit) {
        addOnCompleteListener { completion(it.isSuccessful, it.exception?.message) }
    }

    /** POJOs become the Map/List form Gson gives them; plain values are stored as they are. */
    private fun encode(value: Any?): Any? =
        if (value == null || value is String || value is Number || value is Boolean) value
        else gson.fromJson(gson.toJson(value), Any::class.java)

    /** Any::class.java hands back the raw value (a Map for an object node). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> decode(value: Any?, clazz: Class<out T>): T? =
        if (value == null || clazz == Any::class.java) value as T?
        else gson.fromJson<T>(gson.toJson(value), clazz as Type)

    private fun <T> valueListener(clazz: Class<out T>, completion: (T?, String?) -> Unit) = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (!snapshot.exists()) return completion(null, "noDataExists")
            val value = try { decode(snapshot.value, clazz) } catch (e: RuntimeException) { return completion(null, e.message) }
            completion(value, null)
        }

        override fun onCancelled(error: DatabaseError) = completion(null, error.toString())
    }

    private fun <T> listListener(clazz: Class<out T>, completion: (ArrayList<T>, String?) -> Unit) = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val list = ArrayList<T>()
            try {
                snapshot.children.forEach { child -> decode(child.value, clazz)?.let { list.add(it) } }
            } catch (e: RuntimeException) { return completion(list, e.message) }
            completion(list, if (snapshot.exists()) null else "noDataExists")
        }

        override fun onCancelled(error: DatabaseError) = completion(ArrayList(), error.toString())
    }
}
