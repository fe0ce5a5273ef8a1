package com.prirara.funracecaractivitygames

import android.app.Activity
import android.widget.*
import androidx.fragment.app.FragmentActivity
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import org.robolectric.android.controller.ActivityController

/** Helpers of the home, unlock, parent, sound and screen-saver tests. */
object HomeSupport {
    /**
     * Index i holds the key for digit i, so keys[c - '0'] maps a code character to its key.
     */
    private val keys = intArrayOf(
        R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
        R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9
    )

    /** The parental lock the app shows (it always uses the tag "Parental Lock"). */
    fun lock(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("Parental Lock") as ParentalLockDialog

    /** Reads the three number words the lock shows and returns the code they spell. */
    fun shownCode(lock: ParentalLockDialog): String {
        val words = listOf(
            R.string.zero, R.string.one, R.string.two, R.string.three, R.string.four,
            R.string.five, R.string.six, R.string.seven, R.string.eight, R.string.nine
        ).map { AppDriver.app.getString(it) }
        val shown = lock.dialog!!.findViewById<TextView>(R.id.tv_random_question).text.toString()
        // Words are joined by " , "; e.g. the words for one, zero and two give "102", and an
        // unknown word adds "-1".
        return shown.split(" , ").joinToString("") { words.indexOf(it).toString() }
    }

    /** Presses the keypad keys of [code] one by one. */
    fun type(lock: ParentalLockDialog, code: String) {
        val dialog = lock.dialog!!
        // A character other than 0 to 9 indexes outside the array and throws.
        code.forEach { dialog.findViewById<TextView>(keys[it - '0']).performClick() }
        AppDriver.idle()
    }

    /** Answers the lock open on [activity] with the code it shows. */
    fun unlock(activity: FragmentActivity) {
        val l = lock(activity)
        // Reads the code from the dialog each time, since each lock shows its own code.
        type(l, shownCode(l))
    }

    /** Launches the app (first start) and opens home as the app does. */
    fun <T : Activity> home(): T = AppDriver.start(AppDriver.launch())

    /** Like [home], but keeps the lifecycle controller (to pause or resume the screen). */
    fun homeController(): ActivityController<out Activity> = AppDriver.controller(AppDriver.launch())
}
