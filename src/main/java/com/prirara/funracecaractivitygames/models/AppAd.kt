/*
 * Holds ad details for an app, filled by Gson from JSON.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * Each field is nullable with a null default, so a missing key leaves it null; the bundleId key is
 * spelled Bundleid, and timeInterval stays a string.
 */
data class AppAd (@SerializedName("Bundleid") var bundleId:String? = null,
                  @SerializedName("placeholderImage")var placeholderImage:String? = null,
                  @SerializedName("url")var url: String? = null,
                  @SerializedName("timeInterval")var timeInterval: String? = null,
                  @SerializedName("imagelink")var imagelink: String? = null)
