/*
 * Keeps the mute button, the stored "is_selection_music_on" flag, the click sounds and the
 * background music service in step. isMusicAllowed reads the flag on every access.
 * onClickMuteButton flips the flag, stops or starts the background service and swaps the mute
 * icon. onSelection plays a short asset sound only while the flag is on, and
 * setImageOnScreenLaunch shows the icon that matches the current flag.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.widget.ImageView

import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService

/**
 * MusicUtility class.
 */
class MusicUtility(private val activity: Activity)
{
    private val TAG = MusicUtility::class.java.simpleName

    /**
     * Not cached, so a change made by onClickMuteButton is seen right away by onSelection and
     * setImageOnScreenLaunch.
     */
    val isMusicAllowed: Boolean
        get() = SharedPrefManager.getInstance(activity).getBooleanByKeyForMusic("is_selection_music_on")

    /**
     * A blank backgroundMusic unmutes and plays the click sound without starting the background
     * service.
     */
    fun onClickMuteButton(muteUnMuteImageView: ImageView, backgroundMusic: String)
    {
        if (isMusicAllowed)
        {
            // stop background music
            SharedPrefManager.getInstance(activity).setBooleanForKey("is_selection_music_on", false)
            BackgroundSoundService.stopMe(activity)
            // permited true setting false
            GlideApp.with(activity).load(AssetsHelper(activity).fileDirectoryPath() + "Assets/global-mute-icon.png")
                .into(
                    muteUnMuteImageView
                )
        }
        else
        {

            // The flag must be true before onSelection runs, because onSelection checks
            // isMusicAllowed; in the other order the unmute click would stay silent.
            SharedPrefManager.getInstance(activity).setBooleanForKey("is_selection_music_on", true)
            onSelection()
            if (backgroundMusic.isNotBlank())
            {
                //Background Music Service
                BackgroundSoundService.startMe(activity, backgroundMusic)
            }
            GlideApp.with(activity).load(AssetsHelper(activity).fileDirectoryPath() + "Assets/global-unmute-icon.png")
                .into(
                    muteUnMuteImageView
                )
        }
    }

    /**
     * musicName is a file name under "Assets/" in the asset directory; the default is the generic
     * button sound.
     */
    fun onSelection(musicName: String = "defaultButton.mp3")
    {
        Log.d(TAG, "MusicName: $musicName")
        try
        {
            if (isMusicAllowed)
            {
                // "defaultButton.mp3" becomes the directory path + "Assets/defaultButton.mp3",
                // which stringToUri turns into the Uri given to the player.
                val soundUri: Uri = AssetsHelper(activity).stringToUri(
                    AssetsHelper(
                        activity
                    ).fileDirectoryPath() + "Assets/" + musicName
                )
                // create returns null when the file can't be loaded, so the player is started only
                // when it exists; create has already prepared it.
                val mediaPlayer = MediaPlayer.create(activity, soundUri)
                mediaPlayer?.start()
                // Each call makes its own player and releases it when playback ends, so rapid
                // clicks can overlap.
                mediaPlayer?.setOnCompletionListener { player -> player.release() }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Picks the same icon files as onClickMuteButton, but only reads the flag and never changes
     * it.
     */
    fun setImageOnScreenLaunch(muteUnMuteImageView: ImageView)
    {
        if (isMusicAllowed)
        {
            GlideApp.with(activity).load(AssetsHelper(activity).fileDirectoryPath() + "Assets/global-unmute-icon.png")
                .into(
                    muteUnMuteImageView
                )
        }
        else
        {
            GlideApp.with(activity).load(AssetsHelper(activity).fileDirectoryPath() + "Assets/global-mute-icon.png")
                .into(
                    muteUnMuteImageView
                )
        }
    }

}
