// Stand-in for the APK-expansion downloader library's Helpers
// (com.google.android.vending.expansion.downloader, not served by any registry): expansion file
// names and paths (in the app's OBB directory), a real existence-and-size check, and the text
// formatting SplashActivity shows. State texts use android.R.string ids, so no extra resources.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    private Helpers() {
    }

    /** "main.&lt;version&gt;.&lt;package&gt;.obb" or "patch.&lt;version&gt;.&lt;package&gt;.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Full path of an expansion file inside the app's OBB directory. */
    public static String generateSaveFileName(Context c, String fileName) {
        File dir = c.getObbDir();
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "Android" + File.separator + "obb" + File.separator + c.getPackageName());
        }
        return dir.getPath() + File.separator + fileName;
    }

    /** True when the file exists with exactly fileSize bytes; a wrong-sized file may be deleted. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /** E.g. "12.50MB / 100.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        // A total of 0 gives an empty text here; the library formats it like any other.
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fMB / %.2fMB",
                overallProgress / (1024.0f * 1024.0f), overallTotal / (1024.0f * 1024.0f));
    }

    /** Bytes per millisecond as kilobytes per second, e.g. 1024 -> "1000.00". */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** Milliseconds as "h:mm:ss" (an hour or more) or "mm:ss". */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long totalSeconds = Math.max(0, durationInMilliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A framework string for a download state (only generic framework texts exist). */
    public static int getDownloaderStringResourceIDFromState(int state) {
        // The library gives each state its own text; here several states share one.
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return android.R.string.ok;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return android.R.string.cancel;
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return android.R.string.dialog_alert_title;
            default:
                return android.R.string.unknownName;
        }
    }
}
