/*
 * Holds an app's id, name, description and short URL, read by Gson.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * These fields are non-null in Kotlin, but Gson can still leave them null when a key is missing.
 */
data class AppInfo(@SerializedName("appId")val appId:String,
                   @SerializedName("appName")val appName:String,
                   @SerializedName("appDescription")val appDescription:String,
                   @SerializedName("appShortUrl")val appShortUrl:String)
