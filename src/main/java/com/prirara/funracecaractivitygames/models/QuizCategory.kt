/*
 * Describes one quiz category parsed by Gson, including its lock group and QuizQAScreen; it is
 * Serializable so it can be passed whole.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.Transient

data class QuizCategory(
    @SerializedName("lockedGroupId") var lockedGroupId: String? = "",
    @SerializedName("questions") val questions: String? = "",
    @SerializedName("quizDesc") val quizDesc: String? = "",
    @SerializedName("quizIcon") val quizIcon: String? = "",
    @SerializedName("quizId") val quizId: Int? = 0,
    @SerializedName("quizName") val quizName: String? = "",
    @SerializedName("quizQAScreen") val quizQAScreen: QuizQAScreen? = QuizQAScreen()
): Serializable {
    /**
     * Transient, so neither Gson nor Java serialization keeps appAd; it must be set again after
     * either one.
     */
    @Transient
    var appAd: AppAd? = null
}
