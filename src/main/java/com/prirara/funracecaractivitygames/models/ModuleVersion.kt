/*
 * Links a moduleId to an optional version number, left null when none is given.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ModuleVersion(
    @SerializedName("moduleId") val moduleId: String,
    @SerializedName("moduleVersion") val moduleVersion: Int? = null
) : Serializable
