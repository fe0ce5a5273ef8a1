package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Text look shared by every styled label: fontFamily is a family name mapped to a font file by
 * Styles, size is in pixels, color is a hex string and opacity a fraction. Serializable because it
 * is nested in models passed as Intent extras. Gson fills fields by reflection, so a missing key
 * leaves fontFamily or color null and size or opacity 0.
 */
data class TextStyle(
    @SerializedName("fontFamily") val fontFamily: String,
    @SerializedName("size") val size: Int,
    @SerializedName("color") val color: String,
    @SerializedName("opacity") val opacity: Double
) : Serializable
