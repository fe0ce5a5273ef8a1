/*
 * Configures the start screen from JSON: a background image, an audio value and five buttons.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * All five buttons use ButtonStyle, a different type from the back button's BtnStyle.
 */
data class StartScreen(
    @SerializedName("bgImage") val bgImage: String,
    @SerializedName("audio") val audio: String,
    @SerializedName("startButton") val startButton: ButtonStyle,
    @SerializedName("shareButton") val shareButton: ButtonStyle,
    @SerializedName("restoreButton") val restoreButton: ButtonStyle,
    @SerializedName("rateButton") val rateButton: ButtonStyle,
    @SerializedName("moreAppsButton") val moreAppsButton: ButtonStyle
)
