/*
 * Pairs a module title's name with the TextStyle used to show it, read by Gson.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ModuleTitle(
    @SerializedName("name") val name: String,
    @SerializedName("style") val style: TextStyle
) : Serializable
