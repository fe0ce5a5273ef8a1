/*
 * Describes the quiz result screen: background, audio, heading, text styles for the total, right
 * and wrong counts, and styles for the end, next-level and review buttons, all bound from JSON
 * keys by Gson.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * Properties are non-null with no defaults, yet Gson does not run Kotlin's null checks, so a JSON
 * key that is missing can still leave its property null at runtime.
 */
data class QuizResultScreen(
    @SerializedName("background")
    val background: String,
    @SerializedName("audio")
    val audio: String,
    @SerializedName("heading")
    val heading: String,
    @SerializedName("headingTextStyle")
    val headingTextStyle: TextStyle,
    @SerializedName("totalQuestionText")
    val totalQuestionText: TextStyle,
    @SerializedName("rightText")
    val rightText: TextStyle,
    @SerializedName("wrongText")
    val wrongText: TextStyle,
    @SerializedName("rightNoText")
    val rightNoText: TextStyle,
    @SerializedName("wrongNoText")
    val wrongNoText: TextStyle,
    @SerializedName("endButton")
    val endButton: BtnStyle,
    @SerializedName("nextLevelButton")
    val nextLevelButton: BtnStyle,
    @SerializedName("reviewButton")
    val reviewButton: BtnStyle,
)
