// Stand-in for PRDownloader's Progress (com.downloader, not served by any registry):
// bytes written so far and the total length the server announced.
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
