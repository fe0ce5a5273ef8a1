/*
 * Single callback that signals the parental lock check was passed.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IParentalLockSuccess {
        fun onSuccess()
}
