/*
 * Tests of the first-start unpack in SplashActivity. AppDriver.launch runs the splash screen and
 * returns the intent it started next. The tests then check filesDir for the unpacked content, the
 * txt marker and the removed zip, and check the is_assets_copied preference. The second test
 * blocks the unpack by putting a file where the Assets folder goes, then removes it and launches
 * again.
 */
package com.prirara.funracecaractivitygames

import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.SplashActivity
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartUnpacksTheContentThenOpensHome_secondStartSkipsTheUnpack() {
        val next = AppDriver.launch()
        val files = AppDriver.app.filesDir
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(SharedPrefManager.getInstance(AppDriver.app).getBooleanByKey("is_assets_copied"))
        assertTrue(File(files, "funRaceCarActivityGames.txt").exists())
        assertFalse(File(files, "funRaceCarActivityGames.zip").exists())
        assertTrue(File(files, "manifest.json").exists() && File(files, "Assets/icon-back.png").exists())
        // The unpacked content holds four entries under Module.
        assertTrue(File(files, "Module").list()!!.size == 4)

        File(files, "Assets/icon-back.png").delete()
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 3500 ms of idle lets the splash screen reach the point where it starts the next screen.
        AppDriver.idle(3500)
        // The deleted file is not restored, which shows the second start skipped the unpack.
        assertFalse(File(files, "Assets/icon-back.png").exists())
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedUnpackLeavesNoDoneMarker_theNextStartUnpacksAgain() {
        val files = AppDriver.app.filesDir
        val blocker = File(files, "Assets").apply { writeText("") } // the unpack can't write Assets/: an I/O error
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppDriver.idle(4000)
        assertFalse(File(files, "funRaceCarActivityGames.txt").exists())
        assertFalse(SharedPrefManager.getInstance(AppDriver.app).getBooleanByKey("is_assets_copied"))
        // After the failed unpack the splash screen opens nothing.
        assertNull(shadowOf(first).nextStartedActivity)

        blocker.delete()
        assertEquals(MainActivity::class.java.name, AppDriver.launch().component!!.className)
        // With the blocker gone, the next launch unpacks again and reaches the home screen.
        assertTrue(File(files, "Assets/icon-back.png").exists())
    }
}
