// Stand-in for the APK-expansion downloader library's DownloaderClientMarshaller
// (com.google.android.vending.expansion.downloader, not served by any registry). This app is not
// an expansion app and has no Play download server: startDownloadServiceIfRequired starts nothing
// and answers NO_DOWNLOAD_REQUIRED. CreateStub gives a client endpoint whose Messenger delivers
// state changes and a service connection to the IDownloaderClient on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONSERVICECONNECTED = 11;

    private static final String TAG = "DownloaderClient";

    private DownloaderClientMarshaller() {
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Log.d(TAG, "No expansion download service here; " + serviceClass.getName() + " not started");
        // The library's version checks the expansion files and may start the service.
        return NO_DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Log.d(TAG, "No expansion download service here; " + serviceClass.getName() + " not started");
        return NO_DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Progress messages are not handled here; the library's stub passes them to
                // onDownloadProgress.
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        client.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_ONSERVICECONNECTED:
                        if (msg.replyTo != null) {
                            client.onServiceConnected(msg.replyTo);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        });
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                // No download service runs in this app, so there is nothing to bind to.
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
