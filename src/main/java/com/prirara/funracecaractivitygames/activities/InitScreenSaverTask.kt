/*
 * TimerTask that App schedules after idle time; when it runs it asks App to open the screen saver,
 * logging any exception.
 */
package com.prirara.funracecaractivitygames.activities

import android.util.Log
import java.util.TimerTask

class InitScreenSaverTask(private val app: App) : TimerTask() {
    override fun run() {
        try {
            app.openScreenSaverActivity()
            Log.d("ScreenSaver", "screen saver opened")

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ScreenSaver", "Exception: ${e.message}")

        }
    }
}
