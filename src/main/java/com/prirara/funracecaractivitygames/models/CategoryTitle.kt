/*
 * Gson-mapped, Serializable category title: its name and the TextStyle to draw it with.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoryTitle(
    @SerializedName("name") val name: String,
    @SerializedName("style") val style: TextStyle
) : Serializable
