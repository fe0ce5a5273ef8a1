package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Style block of a screen; only the title style is read. Other keys of the JSON object are
 * ignored by Gson.
 */
data class TitleAndDescStyle(
    @SerializedName("titleStyle") val titleStyle: TextStyle
) : Serializable
