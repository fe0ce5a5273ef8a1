/*
 * Holds one category screen's data read from JSON: title, background, audio, carousel, styles, its
 * content items and optional matching activities.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key "activities" fills activityMatchingModules, which is null when the key is absent;
 * carouselAudio is typed Any?, so its runtime type follows whatever the JSON holds.
 */
data class ModuleContent(
    @SerializedName("categoryTitle")
    val categoryTitle: CategoryTitle,
    @SerializedName("backgroundImage")
    val backgroundImage: String,
    @SerializedName("backgroundColor")
    val backgroundColor: String,
    @SerializedName("carouselAudio")
    val carouselAudio: Any?,
    @SerializedName("carousel")
    val carousel: Carousel,
    @SerializedName("style")
    val style: TitleAndDescStyle,
    @SerializedName("activityScreenTitleStyle")
    val activityScreenTitleStyle: TitleAndDescStyle? = null,
    @SerializedName("backgroundAudio")
    val backgroundAudio: String,
    @SerializedName("contents")
    val contents: List<Content>,
    @SerializedName("activities")
    val activityMatchingModules: List<ActivityMatchingModule>?
) : Serializable
