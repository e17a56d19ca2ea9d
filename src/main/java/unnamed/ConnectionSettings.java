/*
 * Plain mutable record of connection values: public int fields that start at zero and String
 * fields that start empty. It has no methods or checks, so callers fill and read the fields
 * directly.
 */
package unnamed;

public final class ConnectionSettings {
  public int width = 0;
  public int height = 0;
  public int colorDepth = 0;
  public int port = 0;
  public int flags = 0;
  public String serverName = "";
  public int timeout = 0;
  public int reconnectAttempts = 0;

  public int compression = 0;
  public String domain = "";
  public int audioMode = 0;
  public int audioQuality = 0;
  public int driveMode = 0;

  public int clipboardMode = 0;
  public String username = "";
  public int bitmapCache = 0;
  /**
   * Has no initializer, but as an int field it still starts at 0 like the others.
   */
  public int keyboardLayout;

  // TS_UD_CS_CORE fields of the MCS Connect-Initial
  public int pendingLength = 0;
  public int securityFlags = 0;
  public int version = 0;
  public int requestedChannelId = 0;
  public int reserved = 0;
  public String lastError = "";
  public int protocolVersion = 0;
  public int zero = 0;
  public int clientBuild = 0;
  public String clientName = "";
  public int clientProductId = 0;
  public int keyboardType = 0;
  public String guid = "";
  public int segmentSize = 0;

}
