// Stand-in for the APK-expansion downloader library's DownloaderServiceMarshaller
// (com.google.android.vending.expansion.downloader, not served by any registry): CreateProxy turns
// the IDownloaderService calls into Messages sent to the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Turns each IDownloaderService call into a Message to the service's Messenger, identified by a
 * fixed code, with the flags in arg1 and the client Messenger in replyTo; a failed send is only
 * logged.
 */
public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg1, Messenger replyTo) {
                Message m = Message.obtain(null, what, arg1, 0);
                m.replyTo = replyTo;
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "message not delivered", e);
                }
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
