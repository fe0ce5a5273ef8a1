/*
 * Top-level holder that Gson fills with the quiz result and quiz score screen settings.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class ScreenModel(
    @SerializedName("quizResultScreen") val quizResultScreen: QuizResultScreen,
    @SerializedName("quizScoreScreen") val quizScoreScreen: QuizScoreScreen
)
