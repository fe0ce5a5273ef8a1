/*
 * Holds a label's integer style, animation duration and delay as doubles, and its TextStyle,
 * filled by Gson from the JSON keys named in each SerializedName.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class AnimatedLabel(@SerializedName("style")val style:Int,
                         @SerializedName("animationDuration")val animationDuration:Double,
                         @SerializedName("animationDelay") val animationDelay:Double,
                         @SerializedName("textStyle") val textStyle: TextStyle)
