/*
 * Gson-mapped carousel settings read from the JSON keys style, orientation and isLoop, and
 * Serializable like most models here.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Carousel(
    @SerializedName("style")
    val style: Int,
    @SerializedName("orientation")
    val orientation: String,
    @SerializedName("isLoop")
    val isLoop: Boolean
) : Serializable
