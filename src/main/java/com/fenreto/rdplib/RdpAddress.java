/*
 * Splits a "host:port" string into a host and a port number, filling in port 3389 when none is
 * given, and formats it back.
 */
package com.fenreto.rdplib;

import java.util.regex.Matcher;

public class RdpAddress {
    /**
     * The host is dot-separated runs of letters, digits, '-' and '%', and the port is digits after
     * a single colon. Both parts are optional, so an empty string matches, while a second colon
     * makes matches() fail.
     */
    static java.util.regex.Pattern sAddressPattern = java.util.regex.Pattern.compile("([-A-Za-z0-9%]+(?:\\.[-A-Za-z0-9%]+)*)?(?:\\:([0-9]+))?");
    static final int MATCH_GROUP_HOST = 1;
    static final int MATCH_GROUP_PORT = 2;
    public static final int DEFAULT_RDP_PORT = 3389;
    public String mHost = "";
    public int mPort = -1;

    public RdpAddress(String address) throws RdplibException {
        Matcher m = sAddressPattern.matcher(address);
        if (!m.matches())
            throw new RdplibException("Bad address fromat");

        String t = m.group(MATCH_GROUP_HOST);
        if (t != null)
            mHost = t;

        t = m.group(MATCH_GROUP_PORT);
        if (t != null) {
            try {
                // Digits beyond the int range make parseInt throw, which is reported as an
                // RdplibException.
                mPort = Integer.parseInt(t);
            } catch (NumberFormatException e) {
                throw new RdplibException("Bad IP port format, it has to be integer", e);
            }
        }

        // The value -1 survives only when no port was given, because the pattern admits no minus
        // sign.
        if (mPort == -1)
            mPort = DEFAULT_RDP_PORT;
    }

    public RdpAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public String toString() {
        String port = "";
        // Omitting port 3389 means that "host:3389" is formatted as "host".
        if (mPort != DEFAULT_RDP_PORT)
            port = ":" + Integer.toString(mPort);
        return mHost + port;
    }
}
