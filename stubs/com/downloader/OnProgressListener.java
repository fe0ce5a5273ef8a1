// Stand-in for PRDownloader's OnProgressListener (com.downloader, not served by any registry):
// receives the bytes written so far and the total, on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
