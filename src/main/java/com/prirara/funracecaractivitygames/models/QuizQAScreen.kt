/*
 * Holds the media and styling settings for the quiz question screen, which Gson reads from JSON by
 * binding each property to the key named in its SerializedName annotation.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is nullable, so readers must check for null; because the class is Serializable,
 * any ButtonStyle or TextStyle it holds must also be Serializable or Java serialization fails.
 */
data class QuizQAScreen(
    @SerializedName("audio")
    val audio: String? = "",
    @SerializedName("bgImage")
    val bgImage: String? = "",
    @SerializedName("buttonBack")
    val buttonBack: ButtonStyle? = null,
    @SerializedName("buttonNext")
    val buttonNext: ButtonStyle? = null,
    @SerializedName("buttonQuit")
    val buttonQuit: ButtonStyle? = null,
    @SerializedName("buttonShare")
    val buttonShare: ButtonStyle? = null,
    @SerializedName("optionImage")
    val optionImage: String? = "",
    @SerializedName("optionStyle")
    val optionStyle: TextStyle? = null,
    @SerializedName("questionBackground")
    val questionBackground: String? = "",
    @SerializedName("questionNumberStyle")
    val questionNumberStyle: TextStyle? = null,
    @SerializedName("questionTextStyle")
    val questionTextStyle: TextStyle? = null,
    @SerializedName("titleStyle")
    val titleStyle: TextStyle? = null
) : Serializable
