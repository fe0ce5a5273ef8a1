// Stand-in for PRDownloader's OnDownloadListener (com.downloader, not served by any registry):
// told on the main thread when the file is fully written, or when the download failed.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
