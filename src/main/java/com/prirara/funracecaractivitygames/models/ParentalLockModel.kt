/*
 * Bundles the look of a parental lock read from JSON: image strings for the background, close
 * button, number and answer tiles and backspace, an accent colour string, two Headings, and
 * TextStyles for the question, answer and number text; unlike ParentModel's field, none of these
 * is declared nullable.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class ParentalLockModel(
    @SerializedName("backgroundImage") val backgroundImage: String,
    @SerializedName("closeImage") val closeImage: String,
    @SerializedName("numberBg") val numberBg: String,
    @SerializedName("ansBg") val ansBg: String,
    @SerializedName("backspaceImage") val backspaceImage: String,
    @SerializedName("accentColor") val accentColor: String,
    @SerializedName("topHeading") val topHeading: Heading,
    @SerializedName("subHeading") val subHeading: Heading,
    @SerializedName("randomQuestionTextStyle") val randomQuestionTextStyle: TextStyle,
    @SerializedName("ansTextStyle") val ansTextStyle: TextStyle,
    @SerializedName("numberTextStyle") val numberTextStyle: TextStyle
)
