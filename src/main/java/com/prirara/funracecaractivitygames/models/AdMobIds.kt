package com.prirara.funracecaractivitygames.models

/**
 * Every id defaults to null, so callers must check before use.
 */
class AdMobIds(
    val BannerType: String? = null, val BannerID: String? = null, val InterstitialID: String? = null,
    val AppID: String? = null
)
