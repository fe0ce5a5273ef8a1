/*
 * Supplies the expansion-file downloader service with the license key looked up by package name, a
 * fixed salt, and the broadcast receiver class that handles its alarms.
 */
package com.prirara.funracecaractivitygames.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.prirara.funracecaractivitygames.helper.Constants

class AppDownloaderService : DownloaderService() {

    /**
     * Throws NullPointerException when no model or key exists for this package.
     */
    override fun getPublicKey(): String = Constants.getExpansionModelFromList(packageName)?.publicKey!!

    override fun getSALT(): ByteArray = SALT

    override fun getAlarmReceiverClassName(): String = DownloaderServiceBroadcastReceiver::class.java.name

    companion object {

        val SALT = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    }
}
