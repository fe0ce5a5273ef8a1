/*
 * Sets up the app's libraries at startup and runs an idle countdown that opens
 * ScreenSaverActivity. onCreate gives the AppCoins wallet helper the application context, starts
 * PoA registration, then initializes Firebase, mobile ads (app ID looked up by package name) and
 * PRDownloader. Each onUserInteracted call restarts the countdown, so the screen saver opens only
 * after 30 seconds with no further call.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDex
import com.appcoins.migrator.InitialSetup
import com.appcoins.sdk.billing.helpers.WalletUtils
import com.downloader.PRDownloader
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.prirara.funracecaractivitygames.helper.Constants
import java.util.Timer

class App : Application() {
    /**
     * The one pending countdown, or null when none is scheduled; cancelTimer clears it.
     */
    private var timer: Timer? = null
    val LOCAL_HOST = "localhost"
    val PORT = 8081 //port for local host
    val SCREEN_SAVER_IDLE_MS = 30_000L // idle time before the screen saver opens

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        try {
            MultiDex.install(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        setApplicationContextSDK()
        launchPOA()
        super.onCreate()
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this,Constants.getAdMob(packageName).appID)
        PRDownloader.initialize(this);
    }
    fun setApplicationContextSDK() {
        WalletUtils.setContext(applicationContext)// To set the Application Context for the AppCoins SDK.
    }
    /** To register app with PoA */
    fun launchPOA() {
        InitialSetup.startPOA(this, applicationContext)
    }

    fun initScreenSaver() {
        // A cancelled Timer cannot schedule again, so the old one is discarded and a fresh Timer
        // is made for each restart.
        cancelTimer()
        timer = Timer()
        // Runs InitScreenSaverTask once, on the Timer's own background thread, 30,000 ms after
        // this call unless another restart cancels it first.
        timer?.schedule(InitScreenSaverTask(this), SCREEN_SAVER_IDLE_MS)
    }

    fun onUserInteracted() {
        initScreenSaver()
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    fun openScreenSaverActivity() {
        //open screen saver
        val intent = Intent(this@App, ScreenSaverActivity::class.java)
        // NEW_TASK is required because the activity is started from the Application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
