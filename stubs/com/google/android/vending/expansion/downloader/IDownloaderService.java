// Stand-in for the APK-expansion downloader library's IDownloaderService
// (com.google.android.vending.expansion.downloader, not served by any registry): the requests
// SplashActivity sends to the download service through DownloaderServiceMarshaller.CreateProxy.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
