/*
 * Gson model for ad settings that maps the capitalized JSON keys BannerType, BannerID and
 * InterstitialID onto camel-case properties.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class AdMob(
    @SerializedName("BannerType") val bannerType: String,
    @SerializedName("BannerID") val bannerID: String,
    @SerializedName("InterstitialID") val interstitialID: String
)
