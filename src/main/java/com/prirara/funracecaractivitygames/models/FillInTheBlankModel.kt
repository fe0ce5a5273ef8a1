/*
 * Describes one fill-in-the-blank activity parsed by Gson: question text and style, a blank, an
 * optional image, background and keyboard settings.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only image is nullable; keys without SerializedName match field names.
 */
data class FillInTheBlankModel(
    @SerializedName("question") val question: String,
    val questionStyle: TextStyle,
    val image:String?,
    val blank: Blank,
    val type: String,
    val activityBGColor: String,
    val activityBGImage : String,
    val keyboardType: String,
    val blankColor: String
): Serializable
