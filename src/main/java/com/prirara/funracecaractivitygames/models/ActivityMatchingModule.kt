/*
 * Gson model for one matching activity: its content details, screen colors and image or file
 * references as strings, and a nested LabelStyle. Because it is Serializable, it can be put in
 * Intent extras or a Bundle.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key cellImage fills backgroundImage. matchingAreaImage is Any?, so it takes null or any
 * JSON type. Java serialization also needs LabelStyle to be Serializable.
 */
data class ActivityMatchingModule(
    @SerializedName("contentName") val contentName: String,
    @SerializedName("activityId") val activityId: Int,
    @SerializedName("lockedGroupId") val lockedGroupId: String,
    @SerializedName("contentDescription") val contentDescription: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("backgroundColor") val backgroundColor: String,
    @SerializedName("cellImage") val backgroundImage: String,
    @SerializedName("file") val file: String,
    @SerializedName("screenBGColor") val screenBGColor: String,
    @SerializedName("screenBGImage") val screenBGImage: String,
    @SerializedName("crossButtonImage") val crossButtonImage: String,
    @SerializedName("matchingAreaColor") val matchingAreaColor: String,
    @SerializedName("matchingAreaImage") val matchingAreaImage: Any?,
    @SerializedName("lineColor") val lineColor: String,
    @SerializedName("boxColor") val boxColor: String,
    @SerializedName("labelStyle") val labelStyle: LabelStyle,
    @SerializedName("audio") val audio: String
) : Serializable
