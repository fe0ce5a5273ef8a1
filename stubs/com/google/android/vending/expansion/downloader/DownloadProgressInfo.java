// Stand-in for the APK-expansion downloader library's DownloadProgressInfo
// (com.google.android.vending.expansion.downloader, not served by any registry): the progress
// record SplashActivity builds while verifying and shows in onDownloadProgress.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // milliseconds
    public float mCurrentSpeed; // bytes per millisecond

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
            float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
