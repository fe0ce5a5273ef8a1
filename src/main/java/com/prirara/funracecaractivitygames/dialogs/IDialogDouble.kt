/*
 * Two-callback contract reporting a left or right click with the dialog.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

interface IDialogDouble {
    fun onLeftClick(dialog: DialogInterface?)
    fun onRightClick(dialog: DialogInterface?)
}
