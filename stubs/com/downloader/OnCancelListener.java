// Stand-in for PRDownloader's OnCancelListener (com.downloader, not served by any registry):
// told on the main thread when a download is stopped by PRDownloader.cancel(id).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
