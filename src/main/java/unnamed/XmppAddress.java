package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XmppAddress {
  /**
   * The host and the colon-prefixed port are both optional groups, so the whole string must match
   * one of host, host:port or :port.
   */
  private static Pattern ADDRESS_PATTERN = Pattern.compile("([-A-Za-z0-9%]+(?:\\.[-A-Za-z0-9%]+)*)?(?:\\:([0-9]+))?");
  public String host;
  public int port;

  public XmppAddress(String address) throws RdplibException {
    this.host = "";
    this.port = -1;
    Matcher matcher = ADDRESS_PATTERN.matcher(address);
    if(!matcher.matches()) {
      throw new RdplibException("Incorrect XMPP address format");
    } else {
      String hostGroup = matcher.group(1);
      if(hostGroup != null) {
        this.host = hostGroup;
      }

      // For example, "example.org:5223" gives host example.org and port 5223, while "example.org"
      // leaves the port at -1 until the default below.
      String portGroup = matcher.group(2);
      if(portGroup != null) {
        try {
          int parsedPort = Integer.parseInt(portGroup);
          // An out-of-range value such as 99999 and one too long for an int both end up as the
          // same RdplibException.
          if(parsedPort >= 0 && parsedPort <= '\uffff') {
            this.port = parsedPort;
          } else {
            throw new NumberFormatException();
          }
        } catch (NumberFormatException e) {
          throw new RdplibException("Incorrect IP port format: it has to be an integer number between 0 and 65535", e);
        }
      }

      // default XMPP client port
      if(this.port == -1) {
        this.port = 5222;
      }

   }
  }

  /**
   * The byte argument is ignored, the host is taken without checking it against the pattern, and
   * the port is always 5222.
   */
  public XmppAddress(String host, byte flag) {
    this.host = host;
    this.port = 5222;
  }

  @Override
  public final String toString() {
    String portSuffix;
    // Port 5222 is omitted, so an explicit ":5222" and no port print alike. For a host the pattern
    // accepts, parsing the printed form restores the same host and port.
    if(this.port != 5222) {
      portSuffix = ":" + Integer.toString(this.port);
    } else {
      portSuffix = "";
    }

    return this.host + portSuffix;
  }
}
