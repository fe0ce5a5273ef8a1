/*
 * Holds one quiz category's display and audio data, plus two mutable fields meant to be set after
 * construction.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/**
 * Java serialization writes nested objects too, so every non-null nested value, such as carousel
 * or style, must also be Serializable.
 */
data class ModuleQuizCategory(
    val bgImage: String,
    val carousel: Carousel,
    val categoryAudio: String,
    val categoryDesc: String,
    val categoryIcon: String,
    val categoryId: Int,
    val categoryName: String,
    val categoryQuiz: String,
    val categoryTitle: CategoryTitle,
    val cellImage: String,
    val configButton: ConfigButton,
    val style: TitleAndDescStyle,
    var quizCategories:List<QuizCategory>?,
    var rootPath: String? = null
): Serializable
