/*
 * Describes one JSON configuration document as a Kotlin data class that Gson fills field by field
 * through the @SerializedName keys. Scalar settings such as numbers, flags and image or audio file
 * names sit beside nested objects, for example the carousel, start screen and intro sections,
 * which Gson builds from their own JSON objects in the same pass. The class has no behaviour of
 * its own, and other code reads its properties after parsing.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class Manifest (
    @SerializedName("version"                ) val version                : Double,
    @SerializedName("analytics"              ) val analytics              : String,
    @SerializedName("admob"                  ) val admob                  : String,
    @SerializedName("defaultButtonAudio"     ) val defaultButtonAudio     : String,
    @SerializedName("defaultCarouselAudio"   ) val defaultCarouselAudio   : String,
    @SerializedName("transparencyFactor"     ) val transparencyFactor     : Double,
    @SerializedName("bgImage"                ) val bgImage                : String,
    @SerializedName("cellImage"              ) val cellImage              : String,
    @SerializedName("audio"                  ) val audio                  : String,
    @SerializedName("sequence"               ) val sequence               : List<String>,
    @SerializedName("globalMuteIcon"         ) var globalMuteIcon         : String = "global-mute-icon.png",
    @SerializedName("globalUnmuteIcon"       ) var globalUnmuteIcon       : String = "global-unmute-icon.png",
    @SerializedName("defaultExitButtonImage"       ) var defaultExitButtonImage       : String,
    @SerializedName("defaultNextContentImage"       ) var defaultNextContentImage       : String,
    @SerializedName("defaultBackContentImage"       ) @Transient var defaultBackContentImage       : String? = null,
    @SerializedName("defaultScreenshotButtonImage"       ) var defaultScreenshotButtonImage       : String,
    @SerializedName("isModuleShown"          ) val isModuleShown          : Boolean,
    @SerializedName("showIntro"              ) val showIntro              : Boolean,
    @SerializedName("mainLockedGroupId"      ) val mainLockedGroupId      : String,
    @SerializedName("defaultXYHtmlButtons" ) val defaultXYHtmlButtons : DefaultXYHtmlButtons,
    @SerializedName("adMob"                  ) val adMob                  : AdMob,
    @SerializedName("moduleTitle"            ) val moduleTitle            : ModuleTitle,
    @SerializedName("style"                  ) val style                  : TitleAndDescStyle,
    @SerializedName("carousel"               ) val carousel               : Carousel,
    @SerializedName("quizRightTickImage" ) val quizRightTickImage : String,
    @SerializedName("quizWrongTickImage" ) val quizWrongTickImage : String,
    @SerializedName("startScreen"            ) val startScreen            : StartScreen,
    @SerializedName("intro"                  ) val intro                  : Intro,
    @SerializedName("appInfo"                ) val appInfo                : AppInfo,
    @SerializedName("appOrientation"        ) val appOrientation        : String

)
