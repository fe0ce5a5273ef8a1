/*
 * Gson-mapped button with image and label text drawn in a TextStyle, plus an untyped audio value.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ButtonStyle(
    @SerializedName("audio")
    val audio: Any?,
    @SerializedName("image")
    val image: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("style")
    val style: TextStyle
) : Serializable
