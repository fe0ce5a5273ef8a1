package com.prirara.funracecaractivitygames.expansion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/**
 * Alarm receiver of AppDownloaderService: the downloader schedules an alarm to this receiver
 * when a download must be retried or resumed, and this restarts the service if files are still
 * missing. Must be declared in the app manifest.
 */
class DownloaderServiceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The service is started only when expansion files are still missing.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(
                context,
                intent,
                AppDownloaderService::class.java
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // A NameNotFoundException is only logged, and the service is not started this time.
            e.printStackTrace()
            Log.e("DownloaderReceiver", "onReceive(): $e")
        }
    }
}
