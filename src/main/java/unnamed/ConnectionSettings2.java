/*
 * Plain holder of connection settings, constructed with zero size, empty strings, no gateway
 * settings and zero flags; the constructor leaves options null.
 */
package unnamed;

public final class ConnectionSettings2 {

  public ConnectionSettings2() {
    width = 0;
    height = 0;
    hostname = "";
    username = "";
    password = "";
    domain = "";
    alternateShell = "";
    gatewaySettings = null;
    connectionFlags = 0;
  }

  public int width;
  public int height;
  public String hostname;
  public String username;
  public String password;
  public String domain;
  public String alternateShell;
  public DataBlob gatewaySettings;
  public ChannelDef options;
  public int connectionFlags;
}
