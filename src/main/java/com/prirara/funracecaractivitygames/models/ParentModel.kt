/*
 * Holds the "parentalLock" object, null when the JSON omits it.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class ParentModel(
    @SerializedName("parentalLock") val parentalLockModel: ParentalLockModel?
)
