package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for parsing host:port strings. Supports bracketed ipv6 with
 * port, bare hostname, and hostname with port specifiers.
 */
public final class HostPortParser {
    /**
     * Group 1 is a bracketed host or text without colons, and group 3 holds optional port digits.
     * An unbracketed IPv6 address fails to match and returns 2.
     */
    private static Pattern HOST_PORT_PATTERN =
        Pattern.compile("(\\[.+\\]|([^:]+))(?:\\:(\\d+))?");

    /** 
     * Parse text from edittext into host and port output parameters.
     * String array 'hosts' and int array 'ports' are both optional
     * output parameters. A result != 0 indicates failure, and output
     * parameters are left untouched. The port is -1 if none was given.
     * Return values: 0 correctly resolved host
     *                1 no host or port found
     *                2 unparsable host
     *                3 unparsable port
     *
     * NOTE: does *not* resolve host names or check for valid user or 
     *       character set in name.
     */
    public static int parseHostPort(String src, String hosts[], int[] ports) {
        int spoof_port = -1;
        String spoof_host = null;

        // cleanup whitespace
        src = src.replaceAll("\\s", "");

        if (src.length() == 0) {
            return 1;
        }

        Matcher m = HOST_PORT_PATTERN.matcher(src);
        if (m.matches()) {
            // Brackets stay in the host. For example, "[::1]:3389" gives host "[::1]" and port
            // 3389.
            spoof_host = m.group(1);
            String portStr = m.group(3);
            if (portStr != null) {
                try {
                    // The digits can still overflow int, for example 99999999999, and that returns
                    // 3.
                    spoof_port = Integer.parseInt(portStr);
                } catch (NumberFormatException ex) {
                    return 3;
                }
                // Port 0 is rejected, so the valid range is 1..65535.
                if (spoof_port <= 0 || spoof_port > 65535) {
                    return 3;
                }
            }
        } else {
            return 2;
        }
        // Outputs are written only on success, and only to index 0.
        if (hosts != null) hosts[0] = spoof_host;
        if (ports != null) ports[0] = spoof_port;
        return 0;
    }
}
