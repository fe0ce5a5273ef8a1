/*
 * Gson-mapped name and TextStyle pair; unlike CategoryTitle, it is not Serializable.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class CenterText(
    @SerializedName("name") val name: String,
    @SerializedName("style") val style: TextStyle
)
