package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.prirara.funracecaractivitygames.activities.SplashActivity
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the app as Android would: the launcher start, the main looper, the background threads. */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()!!

    /** Runs the main looper for [ms] of clock time, letting background threads finish their work too. */
    fun idle(ms: Long = 0) {
        val step = 50L
        var left = ms
        do {
            // The real sleep gives background threads time to post their results before the paused
            // looper runs them.
            Thread.sleep(10)
            // The clock moves at most 50 ms per pass; e.g. idle(120) advances 50, 50, then 20, and
            // idle(0) still makes one 0 ms pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(step, maxOf(left, 0))))
            left -= step
        } while (left > 0)
        // Runs whatever is already due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Repeats [idle] until [done] holds or [timeoutMs] of real time passed. */
    fun idleUntil(timeoutMs: Long = 20000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // The limit is wall time; each round also advances the looper clock by 100 ms.
            if (System.currentTimeMillis() > end) return false
            idle(100)
        }
        return true
    }

    /** Starts the launcher activity and runs the first start (unpack) until it opens the next screen. */
    fun launch(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits until the first start has stored its unpacked flag.
        idleUntil { SharedPrefManager.getInstance(app).getBooleanByKey("is_assets_copied") }
        // Then 3.5 s of looper time for the splash to start its next screen.
        idle(3500)
        // nextStartedActivity removes the intent it returns, so a later call yields the next one
        // or null.
        return shadowOf(splash).nextStartedActivity
    }

    /** Starts the activity an intent names, as the app would, and keeps its lifecycle controller. */
    fun controller(intent: Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible before the looper is idled.
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }

    /** Starts the activity an intent names, as the app would, and returns it resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T = controller(intent).get() as T

    /** The next activity [from] started, started in its turn. */
    fun <T : Activity> follow(from: Activity): T = start(shadowOf(from).nextStartedActivity)
}
