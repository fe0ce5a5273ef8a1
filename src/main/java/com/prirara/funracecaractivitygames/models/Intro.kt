/*
 * Holds intro screen settings read by Gson: styles for the previous, next and end buttons, an
 * animated label, a cancel image and a path to the intro slides.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * Colours stay raw strings here; nothing in this class parses them.
 */
data class Intro(
    @SerializedName("previousButton") val previousButton: ButtonStyle,
    @SerializedName("nextButton") val nextButton: ButtonStyle,
    @SerializedName("endButton") val endButton:ButtonStyle,
    @SerializedName("animatedLabel") val animatedLabel: AnimatedLabel,
    @SerializedName("cancelImage") val cancelImage:String,
    @SerializedName("defaultBackgroundColor") val defaultBackgroundColor: String,
    @SerializedName("pageControlColor") val pageControlColor: String,
    @SerializedName("pageControlSelectedColor") val pageControlSelectedColor: String,
    @SerializedName("introSlidesPath") val introSlidesPath: String
)
