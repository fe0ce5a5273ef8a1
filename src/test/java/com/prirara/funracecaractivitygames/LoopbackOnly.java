/*
 * SecurityManager that lets every permission check pass but refuses connections and look-ups to
 * any host other than localhost or a loopback address.
 */
package com.prirara.funracecaractivitygames;

import java.security.Permission;

/** Test-only SecurityManager (set in Surefire's argLine): keeps every look-up and connection on this machine. */
public class LoopbackOnly extends SecurityManager {
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkConnect(String host, int port) {
        // Brackets are stripped so "[::1]" matches. Both forms of the IPv6 loopback are accepted,
        // and "127." covers the whole IPv4 loopback range.
        String h = host.replace("[", "").replace("]", "");
        if (!(h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1"))) {
            throw new SecurityException("tests stay on this machine: " + host);
        }
    }

    @Override
    public void checkConnect(String host, int port, Object context) {
        checkConnect(host, port);
    }
}
