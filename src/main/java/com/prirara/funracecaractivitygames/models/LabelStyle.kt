/*
 * Label text styling read by Gson, with font family, size, colour and opacity all kept as strings.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LabelStyle(
    @SerializedName("fontFamily") val fontFamily:String,
    @SerializedName("size") val size:String,
    @SerializedName("color") val color:String,
    @SerializedName("opacity") val opacity:String
): Serializable
