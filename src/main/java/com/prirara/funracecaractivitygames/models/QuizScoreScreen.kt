/*
 * Describes the quiz score screen's look, which Gson reads from JSON using each field's
 * SerializedName key.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * Section and row styles share one type, so each holds a left, center and right text.
 */
data class QuizScoreScreen(
    @SerializedName("background") val background: String,
    @SerializedName("audio") val audio: String,
    @SerializedName("heading") val heading: Heading,
    @SerializedName("backButton") val backButton: BtnStyle,
    @SerializedName("sectionStyle") val sectionStyle: SectionRowStyle,
    @SerializedName("rowStyle") val rowStyle: SectionRowStyle
)
