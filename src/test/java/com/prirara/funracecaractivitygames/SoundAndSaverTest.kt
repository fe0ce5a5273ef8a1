/*
 * Robolectric tests of background music, click sounds and the screen saver. A @Before hook makes
 * ShadowMediaPlayer report each source as a 1 s track and records each player created, so tests
 * find players by the asset path they were given. Music is checked through BackgroundSoundService
 * intents, which the tests take from the shadow application's started and stopped service queues.
 * The screen-saver test moves time forward with AppDriver.idleUntil.
 */
package com.prirara.funracecaractivitygames

import android.content.*
import android.media.MediaPlayer
import android.view.View
import android.widget.*
import com.prirara.funracecaractivitygames.activities.*
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Background music, click sounds and the screen saver. */
@RunWith(RobolectricTestRunner::class)
class SoundAndSaverTest {
    private val app get() = AppDriver.app
    /**
     * JUnit creates a new test instance for each test, so this list holds only the players made
     * during the current test.
     */
    private val players = mutableListOf<Pair<MediaPlayer, ShadowMediaPlayer>>()

    @Before
    fun recordPlayers() {
        // Robolectric decodes no audio: every file is taken as a 1 s track; each player is recorded.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { p, s -> players += p to s }
    }

    /**
     * Builds the DataSource for filesDir/Assets/name; playersOf keeps the players whose data
     * source equals it.
     */
    private fun asset(name: String) = DataSource.toDataSource(app.filesDir.absolutePath + "/Assets/" + name)
    private fun playersOf(name: String) = players.filter { it.second.dataSource == asset(name) }
    private fun isMusicService(i: Intent?) = i?.component?.className == BackgroundSoundService::class.java.name
    /**
     * Takes started-service intents off the queue until one targets BackgroundSoundService. Other
     * intents taken on the way are dropped, and it gives null when the queue runs out.
     */
    private fun nextMusicStart(): Intent? =
        generateSequence { shadowOf(app).nextStartedService }.firstOrNull { isMusicService(it) }

    @Test
    fun backgroundMusic_loopsTheManifestTrack_andStopsWhenTheAppGoesToBackground() {
        val home = HomeSupport.homeController()
        val track = BaseActivity.rootManifest(app).audio
        // Opening home starts the music service with the manifest's audio track as the extra.
        val start = nextMusicStart()!!
        assertEquals(track, start.getStringExtra(BackgroundSoundService.ARG_BACKGROUND_MUSIC))

        // The service is created and then started with flags 0 and start id 1, which is what makes
        // it create its player.
        val service = Robolectric.buildService(BackgroundSoundService::class.java, start).create().startCommand(0, 1)
        // single() also checks that exactly one player was made for the track.
        val (player, shadow) = playersOf(track).single()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.state)
        assertTrue(player.isLooping)

        home.pause()
        AppDriver.idle(600)
        // Pausing home stops the music service; the check runs after 600 ms of idle time.
        assertTrue(isMusicService(shadowOf(app).nextStoppedService))
        service.destroy()
        // Destroying the service takes its player to END.
        assertEquals(ShadowMediaPlayer.State.END, shadow.state)
    }

    @Test
    fun clickSounds_playOnlyWhileMusicIsOn() {
        val home = HomeSupport.home<MainActivity>()
        val mute = home.findViewById<ImageView>(R.id.muteUnMuteIvMain)
        fun tapStart() = home.findViewById<View>(R.id.startIv).performClick()
        tapStart()
        // With music on, the first tap plays defaultButton.mp3.
        assertEquals(ShadowMediaPlayer.State.STARTED, playersOf("defaultButton.mp3").single().second.state)

        mute.performClick() // off: no click sound, the music service is stopped
        AppDriver.idle(600)
        assertTrue(isMusicService(shadowOf(app).nextStoppedService))
        tapStart()
        // While muted, the tap creates no new click player, so the count stays 1.
        assertEquals(1, playersOf("defaultButton.mp3").size)

        // Empties the started-service queue so the nextMusicStart below sees only the start caused
        // by unmuting.
        while (shadowOf(app).nextStartedService != null) Unit
        mute.performClick() // on again: a click sound and the music restarts
        // Unmuting plays a click itself, so the count goes to 2.
        assertEquals(2, playersOf("defaultButton.mp3").size)
        assertEquals(BaseActivity.rootManifest(app).audio, nextMusicStart()!!.getStringExtra(BackgroundSoundService.ARG_BACKGROUND_MUSIC))
    }

    @Test
    fun screenSaver_opensAfterTheIdleTime_notBefore_andATapClosesIt() {
        HomeSupport.home<MainActivity>() // its onCreate and onResume start the idle timer
        // Taken right after home starts, so it is close to the moment the idle timer was armed.
        val armed = System.currentTimeMillis()
        val idleMs = (app as App).SCREEN_SAVER_IDLE_MS
        // Empties the started-activity queue so the peeks below see only activities started later.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Idles until 2 s before the idle time is up; nothing may have opened by then.
        AppDriver.idleUntil(idleMs) { System.currentTimeMillis() - armed >= idleMs - 2000 }
        assertNull(shadowOf(app).peekNextStartedActivity())
        // The screen saver must open within the next 6 s.
        assertTrue(AppDriver.idleUntil(6000) { shadowOf(app).peekNextStartedActivity() != null })
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ScreenSaverActivity::class.java.name, opened.component!!.className)

        val saver = AppDriver.start<ScreenSaverActivity>(opened)
        val picture = saver.findViewById<ImageView>(R.id.ivScreenSaver)
        // The picture appears after a delay, so the test waits up to 5 s for a drawable.
        assertTrue(AppDriver.idleUntil(5000) { picture.drawable != null })
        picture.performClick()
        assertTrue(saver.isFinishing)
    }
}
