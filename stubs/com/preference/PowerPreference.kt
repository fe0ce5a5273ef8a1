// Stand-in for PowerPreference (com.preference.PowerPreference, not served by any registry).
// Only what the app calls: PowerPreference.getDefaultFile().getObject(key, Class, default) and
// .put(key, value). Values are stored for real as JSON (Gson) in a private SharedPreferences file.
// The app never gives it a Context (no init call), so the application context is taken from the
// running process: android.app.ActivityThread.currentApplication(), found by reflection.
package com.preference

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

object PowerPreference {
    private const val DEFAULT_FILE_NAME = "power_preference_default"

    @JvmStatic
    fun getDefaultFile(): Preference =
        Preference(context().getSharedPreferences(DEFAULT_FILE_NAME, Context.MODE_PRIVATE))

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private fun context(): Context {
        // Looked up on every call (not cached), so a new Application in the same process is seen.
        return try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Context?
        } catch (e: Exception) {
            null
        } ?: throw IllegalStateException("PowerPreference: no application context")
    }
}

/** One preferences file; every value is kept as its Gson JSON text. */
class Preference internal constructor(private val prefs: SharedPreferences) {
    private val gson = Gson()

    /** Stores [value] (any Gson-serialisable object) under [key]. */
    fun put(key: String, value: Any?): Preference {
        prefs.edit().putString(key, gson.toJson(value)).apply()
        return this
    }

    /** Reads the object stored under [key] as [clazz], or [defaultValue] if absent or unreadable. */
    fun <T> getObject(key: String, clazz: Class<T>, defaultValue: T): T {
        val json = prefs.getString(key, null) ?: return defaultValue
        return try {
            gson.fromJson(json, clazz) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
