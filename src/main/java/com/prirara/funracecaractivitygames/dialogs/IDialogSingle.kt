/*
 * Single-callback contract that hands a possibly null dialog to one click handler.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

interface IDialogSingle {
    fun onSingleClick(dialog: DialogInterface?)
}
