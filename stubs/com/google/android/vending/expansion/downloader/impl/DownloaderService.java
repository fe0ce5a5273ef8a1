// Stand-in for the APK-expansion downloader library's impl.DownloaderService
// (com.google.android.vending.expansion.downloader.impl, not served by any registry): the abstract
// Service AppDownloaderService extends, with the three members it overrides. This app has no
// expansion files to fetch, so a started instance just stops itself.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops at once; the library's service runs the download.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
