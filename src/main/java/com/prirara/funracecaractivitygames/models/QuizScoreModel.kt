/*
 * Records one quiz attempt's result; Serializable lets Java serialization write it.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

data class QuizScoreModel(
    val score_quizID: String,
    val date: String,
    val time: String,
    val correctAnswer: Int,
    val totalQuestions: Int
) : Serializable
