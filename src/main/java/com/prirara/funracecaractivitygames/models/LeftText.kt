/*
 * Gson model pairing a LeftText name string with its TextStyle.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class LeftText(
    @SerializedName("name") val name:String,
    @SerializedName("style") val style:TextStyle
)
