/*
 * Plays one looping background track through a single MediaPlayer held in the companion object, so
 * every MusicHelper instance controls the same player. The last requested track name and whether
 * music is on are kept through SharedPrefManager under "music_path" and "is_background_music".
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer

import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.File
import java.io.IOException

class MusicHelper(private val context: Context) {

    @Throws(IOException::class)
    fun changeMusic(music: String?) {

        val preMusicName = SharedPrefManager.getInstance(context).getStringByKey("music_path")
        // Nothing happens when the name matches the stored one, so asking for the current track
        // again neither restarts nor resumes it.
        if (music != preMusicName && !music.isNullOrEmpty()) {

            // Stopping and then resetting returns the player to its idle state, which
            // setDataSource needs before a new source is loaded.
            stopPlaying()

            // Falls back to the default background track when the requested file is missing
            val uri = if (File(AssetsHelper(context).fileDirectoryPath() + "Assets/$music").exists())
                AssetsHelper(context).stringToUri(AssetsHelper(context).fileDirectoryPath() + "Assets/$music")
            else
                 AssetsHelper(context).stringToUri(AssetsHelper(context).fileDirectoryPath() + "Assets/Background1.mp3")

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(context, uri)
            // prepare() blocks until the file is ready and throws IOException on a bad source, so
            // start() and the preference writes are skipped in that case.
            mediaPlayer.prepare()
            mediaPlayer.isLooping = true
            mediaPlayer.start()

            // The requested name is stored even when the fallback track is the one playing.
            SharedPrefManager.getInstance(context).setStringForKey(music, "music_path")
            SharedPrefManager.getInstance(context).setBooleanForKey("is_background_music", true)
        }
    }

    /**
     * Pauses without touching the stored flag, so the user's mute choice is kept.
     */
    fun muteMusicInBackground() {

        if (mediaPlayer.isPlaying) mediaPlayer.pause()
    }


    fun muteUnMute() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            SharedPrefManager.getInstance(context).setBooleanForKey("is_background_music", false)
        } else {
            mediaPlayer.start()
            SharedPrefManager.getInstance(context).setBooleanForKey("is_background_music", true)
        }
    }

    fun stopPlaying() {
        mediaPlayer?.stop()
        mediaPlayer?.reset()
    }

    companion object {
        val mediaPlayer = MediaPlayer()
    }
}
