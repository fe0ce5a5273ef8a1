/*
 * Full-screen activity that shows a splash image matched to orientation and closes when the image
 * is tapped. onCreate sets the layout, then setOrientation picks the requested orientation from
 * the root manifest, then init loads the image. init must come after setOrientation because it
 * chooses the drawable by reading requestedOrientation. onResume hides the system UI every time
 * the activity returns.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import kotlinx.android.synthetic.main.activity_screen_saver.*

class ScreenSaverActivity : BaseActivity() {
    // Loaded by rootManifest in setOrientation; null before that.
    var mRootManifest: Manifest? = null
    private fun init() {
        ivScreenSaver.setOnClickListener { onBackPressed() }
        // Any requested orientation other than portrait, including the landscape value set by
        // setOrientation, loads the landscape image.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            //load portrait screen saver
            GlideApp.with(this@ScreenSaverActivity)
                .load(R.drawable.splash_portrait_min)
                .into(ivScreenSaver)
        }else{
            //load landscape screen saver
            GlideApp.with(this@ScreenSaverActivity)
                .load(R.drawable.splash_landscape)
                .into(ivScreenSaver)
        }
    }

    private fun setOrientation() {
        mRootManifest = rootManifest(this@ScreenSaverActivity)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape is requested only when appOrientation is non-null and equals LANDSCAPE; a
            // null manifest or any other value gives portrait.
            requestedOrientation = if (mRootManifest?.appOrientation != null &&
                mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)
            ) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            return
        }

        requestedOrientation = if (mRootManifest?.appOrientation != null &&
            mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)
        ) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_saver)
        setOrientation()
        init()
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }
}
