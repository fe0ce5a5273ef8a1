/*
 * Single-callback contract that hands a possibly null dialog to replay handling.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

interface IDialogReplay {
    fun onReplay(dialog: DialogInterface?)
}
