/*
 * Single-callback contract that passes a possibly null dialog on dismiss click.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

interface IDialogDismissListener {
    fun onDismissClick(dialog: DialogInterface?)
}
