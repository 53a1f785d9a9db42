/*
 * Lets Room store HashMap<String, Long> columns as Gson JSON text and read them back through a
 * typed TypeToken. A null map is written as an empty string, not SQL NULL.
 */
package com.norvano.family360.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MapTypeConverter {
    @JvmStatic
    @TypeConverter
    fun hashMapToString(value: HashMap<String, Long>?): String = if (value == null) {
        ""
    } else {
        Gson().toJson(value)
    }

    @JvmStatic
    @TypeConverter
    fun stringToHashMap(value: String): HashMap<String, Long>? =
        Gson().fromJson(value, object : TypeToken<HashMap<String, Long>>() {}.type)
}
