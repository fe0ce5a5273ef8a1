package com.prirara.funracecaractivitygames.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.prirara.funracecaractivitygames.helper.Constants

class AppDownloaderService : DownloaderService() {

    /**
     * Throws when no expansion model or key is found for the package, because of the non-null
     * assertion.
     */
    override fun getPublicKey(): String = BASE64_PUBLIC_KEY!!

    override fun getSALT(): ByteArray = SALT

    override fun getAlarmReceiverClassName(): String = DownloaderServiceBroadcastReceiver::class.java.name

    companion object {

        /**
         * Looked up once when the companion is first used, so later changes to the model list are
         * not seen.
         */
        val BASE64_PUBLIC_KEY: String? = Constants.getExpansionModelFromList("com.paid.prirara.kindergartenactivities")?.publicKey

        val SALT = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    }
}
