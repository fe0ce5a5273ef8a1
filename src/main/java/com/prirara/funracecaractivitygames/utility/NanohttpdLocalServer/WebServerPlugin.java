/*
 * Contract for NanoHTTPD file-server plugins: configure from options, claim a URI under a root
 * directory, then build that file's response.
 */
package com.prirara.funracecaractivitygames.utility.NanohttpdLocalServer;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.Map;

public interface WebServerPlugin {

    public void initialize(Map<String, String> commandLineOptions);

    public boolean canServeUri(String uri, File rootDir);

    public NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType);

}
