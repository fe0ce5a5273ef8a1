/*
 * Gson model pairing a heading's name text with its TextStyle.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class Heading(
    @SerializedName("name") val name:String,
    @SerializedName("style") val style: TextStyle
)
