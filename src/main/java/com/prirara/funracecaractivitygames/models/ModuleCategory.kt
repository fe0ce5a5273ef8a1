/*
 * Holds one module as read from JSON through Gson: its title, background, audio, carousel, styling
 * and the categories it contains, plus display flags and a root path, which stays mutable so it
 * can be set after parsing.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so every nested model type stored here must be serializable as well.
 */
data class ModuleCategory(
    @SerializedName("moduleTitle")
    val moduleTitle: ModuleTitle,
    @SerializedName("moduleId")
    val moduleId: String,
    @SerializedName("backgroundImage")
    val backgroundImage: String,
    @SerializedName("backgroundColor")
    val backgroundColor: String,
    @SerializedName("caroselAudio")
    val caroselAudio: String?,
    @SerializedName("showExtraButtons")
    var showExtraButtons: Boolean = true,
    @SerializedName("isScreenShotEnabled")
    var isScreenShotEnabled: Boolean = true,
    @SerializedName("carousel")
    val carousel: Carousel,
    @SerializedName("style")
    val style: TitleAndDescStyle,
    @SerializedName("backgroundAudio")
    val backgroundAudio: String,
    @SerializedName("categories")
    val categories: List<Category>,
    @SerializedName("path")
    var rootPath: String? = null,

    ) : Serializable
