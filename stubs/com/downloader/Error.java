// Stand-in for PRDownloader's Error (com.downloader, not served by any registry): the HTTP status
// of a failed download (0 when no response came) and the server's error body or message.
package com.downloader;

public class Error {
    private final int responseCode;
    private final String serverErrorMessage;

    public Error(int responseCode, String serverErrorMessage) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
