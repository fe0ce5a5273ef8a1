/*
 * Plain holder for ad settings plus an app ID, with each field defaulting to null.
 */
package com.prirara.funracecaractivitygames.models

class AdMobIds(
    val bannerType: String? = null, val bannerID: String? = null, val interstitialID: String? = null,
    val appID: String? = null
)
