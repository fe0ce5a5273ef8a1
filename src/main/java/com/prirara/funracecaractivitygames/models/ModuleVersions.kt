/*
 * Wraps the JSON "moduleVersions" array as a list of ModuleVersion entries.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ModuleVersions(
    @SerializedName("moduleVersions") val moduleVersions: List<ModuleVersion>
) : Serializable
