/*
 * Styles a three-part line: left, center and right texts, each read from its own JSON key.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class SectionRowStyle(
    @SerializedName("leftText") val leftText: LeftText,
    @SerializedName("centerText") val centerText: CenterText,
    @SerializedName("rightText") val rightText: RightText
)
