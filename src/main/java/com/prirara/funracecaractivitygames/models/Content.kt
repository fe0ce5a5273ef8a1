package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One page of an Html module. file is the page's HTML path relative to the local server root
 * (Assets/html/), also accepted under the key "htmlContent" like Category. backgroundImage is read
 * from "cellImage" like ActivityMatchingModule, or from "backgroundImage". Gson fills fields by
 * reflection, so a missing key leaves a String null despite its type; lockedGroupId is null for
 * an item that is not locked.
 */
data class Content(
    @SerializedName("contentName") val contentName: String,
    @SerializedName("contentId") val contentId: Int,
    @SerializedName("contentDescription") val contentDescription: String?,
    @SerializedName("icon") val icon: String,
    @SerializedName(value = "cellImage", alternate = ["backgroundImage"]) val backgroundImage: String,
    @SerializedName(value = "file", alternate = ["htmlContent"]) val file: String,
    @SerializedName("lockedGroupId") val lockedGroupId: String?
) : Serializable
