/*
 * Gson-mapped button config: one image, a list of names and one TextStyle.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ConfigButton(
        @SerializedName("buttonImage")
        val buttonImage: String,
        @SerializedName("buttonName")
        val buttonName: List<String>,
        @SerializedName("style")
        val style: TextStyle
) : Serializable
