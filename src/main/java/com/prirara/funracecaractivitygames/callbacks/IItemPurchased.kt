/*
 * Single callback that reports a successful item purchase.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IItemPurchased {
    fun OnItemSuccessfullyPurchased()
}
