/*
 * Gson model for one item: a label, an image string and an integer matchIndex.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class Items(
    @SerializedName("label") val label: String,
    @SerializedName("image") val image: String,
    @SerializedName("matchIndex") val matchIndex: Int
)
