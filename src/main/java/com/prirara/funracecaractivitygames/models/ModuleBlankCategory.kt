/*
 * Describes one category screen as read from JSON, with each property filled from the key named in
 * its @SerializedName annotation: title, background, audio, carousel, text styles, button images
 * and styles, contents and activities. Because it implements Serializable, Java serialization of
 * an instance succeeds only if every non-null nested value is serializable too.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key "activities" fills activityMatchingModules, so a search for the key will not find
 * the property name. carouselAudio is typed Any?, so its JSON value may take any shape. Only
 * carouselAudio, activityScreenTitleStyle and activityMatchingModules are nullable.
 */
data class ModuleBlankCategory(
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
    @SerializedName("levelStyle")
    val levelStyle: TextStyle,
    @SerializedName("activityScreenTitleStyle")
    val activityScreenTitleStyle: TitleAndDescStyle? = null,
    @SerializedName("backgroundAudio")
    val backgroundAudio: String,
    @SerializedName("contents")
    val contents: List<Content>,
    @SerializedName("levelButton")
    val levelButton: ButtonStyle,
    @SerializedName("homeButton")
    val homeButton: ButtonStyle,
    @SerializedName("nextButton")
    val nextButton: ButtonStyle,
    @SerializedName("rightButtonImage")
    val rightButtonImage: String,
    @SerializedName("crossButtonImage")
    val crossButtonImage: String,
    @SerializedName("neutralButtonImage")
    val neutralButtonImage: String,
    @SerializedName("activities")
    val activityMatchingModules: List<ActivityMatchingModule>?,


) : Serializable
