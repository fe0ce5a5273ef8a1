/*
 * Callback that receives the URL of an ad the user tapped.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IAdClickListener {
    fun onAdClick(url: String)
}
