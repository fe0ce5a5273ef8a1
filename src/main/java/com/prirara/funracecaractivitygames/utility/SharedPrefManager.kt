package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * App-wide key/value store on one SharedPreferences file, shared through [getInstance].
 * Note the argument order: booleans are set as (key, value), strings and integers as
 * (value, key). Writes use apply(), so a read right after a write already sees the new value.
 */
class SharedPrefManager private constructor(private val appContext: Context) {

    /**
     * The file name is the package name plus "_preferences_app"; MODE_PRIVATE limits it to this
     * app.
     */
    private val mSharedPreferences: SharedPreferences =
        appContext.getSharedPreferences(appContext.packageName + PREF_FILE_SUFFIX, Context.MODE_PRIVATE)

    fun setBooleanForKey(key: String, value: Boolean) {
        mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    /** False when the key was never set. */
    fun getBooleanByKey(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, false)
    }

    /** True when the key was never set, so sound is on at the first start. */
    fun getBooleanByKeyForMusic(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, true)
    }

    /**
     * A null value removes the key, after which getStringByKey returns "".
     */
    fun setStringForKey(value: String?, key: String) {
        mSharedPreferences.edit().putString(key, value).apply()
    }

    /** "" when the key was never set. */
    fun getStringByKey(key: String): String? {
        return mSharedPreferences.getString(key, "")
    }

    fun setIntegerForKey(value: Int, key: String) {
        mSharedPreferences.edit().putInt(key, value).apply()
    }

    /**
     * defaultValue is returned only when the key is absent.
     */
    fun getIntegerByKey(key: String, defaultValue: Int): Int {
        return mSharedPreferences.getInt(key, defaultValue)
    }

    /**
     * Stores [collection] as a JSON array string under [key].
     */
    fun <T> saveCollectionTOSharedPref(collection: List<T>, key: String) {
        // An empty list is stored as "[]" and reads back as an empty list, not null.
        mSharedPreferences.edit().putString(key, Gson().toJson(collection)).apply()
    }

    /**
     * Reads back a list saved by [saveCollectionTOSharedPref], its elements parsed as [clazz].
     * Null when nothing is stored or the stored text is not such a list.
     */
    fun <T> getCollectionFromSharedPref(key: String, clazz: Class<T>): ArrayList<T>? {
        val json = mSharedPreferences.getString(key, null)
        // Covers both a missing key and an empty stored string.
        if (json.isNullOrEmpty()) return null
        return try {
            // The element class is passed in because T is erased at run time; e.g.
            // AppAd::class.java yields ArrayList<AppAd>.
            val type = TypeToken.getParameterized(ArrayList::class.java, clazz).type
            Gson().fromJson<ArrayList<T>>(json, type)
        } catch (e: JsonParseException) {
            Log.e(TAG, "getCollectionFromSharedPref($key): $e")
            null
        }
    }

    companion object {
        private const val TAG = "SharedPrefManager"
        private const val PREF_FILE_SUFFIX = "_preferences_app"

        /**
         * Read and written only inside the synchronized getInstance.
         */
        private var sInstance: SharedPrefManager? = null

        /**
         * Any context works: the store is bound to its application context. A new application
         * context (a new process or test) gets a fresh instance.
         */
        @Synchronized
        fun getInstance(context: Context): SharedPrefManager {
            // Falls back to the given context when it has no application context.
            val appContext = context.applicationContext ?: context
            val instance = sInstance
            // Compared by identity: a different application object gets a new instance, which
            // replaces the cached one.
            if (instance != null && instance.appContext === appContext) return instance
            return SharedPrefManager(appContext).also { sInstance = it }
        }
    }
}
