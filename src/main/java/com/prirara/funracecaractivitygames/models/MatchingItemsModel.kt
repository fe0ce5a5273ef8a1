/*
 * Stores an image path, an optional label and a matching index, all fixed; only isMatchFound
 * changes, starting false.
 */
package com.prirara.funracecaractivitygames.models

class MatchingItemsModel(
    val imagePath: String,
    val itemLabel: String?,
    val itemMatchingIndex: Int)
{
    var isMatchFound :Boolean = false
}
