/*
 * Models one quiz question: its text, an optional image and its answers.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

data class QuizQuestionModel(
    val question: String,
    val image: String?,
    val answers: List<Answers>
) : Serializable
