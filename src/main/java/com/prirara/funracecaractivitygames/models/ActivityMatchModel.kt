/*
 * Gson model holding two Items lists, read from the "items" and "matchingItems" keys.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class ActivityMatchModel(@SerializedName("items") val items: List<Items>, @SerializedName("matchingItems") val matchingItem: List<Items>)
