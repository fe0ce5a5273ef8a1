package com.prirara.funracecaractivitygames

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appCreatesAndSplashStarts() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!splash.isDestroyed)
    }
}
