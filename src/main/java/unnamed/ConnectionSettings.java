package unnamed;

/**
 * String fields start empty rather than null. keyboardLayout has no initializer, so it also starts
 * at 0.
 */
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
  public int keyboardLayout;

}
