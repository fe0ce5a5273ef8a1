/*
 * Holds one module's settings as parsed by Gson, which matches each JSON key named in
 * @SerializedName to its property. Because the key is written out separately, renaming a Kotlin
 * property leaves the expected JSON key unchanged.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * moduleVersion is the only nullable property and the only one with a default. That null default
 * applies only when Kotlin code calls the constructor, since the other parameters have no
 * defaults.
 */
data class ModuleManifest(
    @SerializedName("moduleId")
    val moduleId: String,

    @SerializedName("moduleVersion")
    val moduleVersion: Int?=null,

    @SerializedName("moduleName")
    val moduleName: String,

    @SerializedName("moduleBg")
    val moduleBg: String,

    @SerializedName("cellImage")
    val cellImage: String,

    @SerializedName("moduleTitle")
    val moduleTitle: ModuleTitle,

    @SerializedName("moduleIcon")
    val moduleIcon: String,

    @SerializedName("moduleDesc")
    val moduleDesc: String,

    @SerializedName("moduleAudio")
    val moduleAudio: String,

    @SerializedName("moduleType")
    val moduleType: String,

    @SerializedName("isCategoryShown")
    val isCategoryShown: Boolean,

    @SerializedName("carousel")
    val carousel: Carousel,

    @SerializedName("style")
    val style: TitleAndDescStyle,

    @SerializedName("adMob")
    val adMob: AdMob,
)
