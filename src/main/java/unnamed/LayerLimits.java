package unnamed;

/**
 * A RemoteApp session: the program to start (file, working folder, arguments), the RAIL channel
 * that starts it once the server's handshake arrives, and the window-list limits the client
 * announces in its Window List capability set (MS-RDPERP 2.2.1.1.2), lowered to the server's.
 */
public final class LayerLimits {
    public final String exeOrFile;
    public final String workingDir;
    public final String arguments;
    public RailChannel railChannel;
    /** WndSupportLevel: TS_WINDOW_LEVEL_SUPPORTED_EX. */
    public int remoteAppLimit = 2;
    /** NumIconCaches. */
    public int channelLimit = 3;
    /** NumIconCacheEntries. */
    public int sessionLimit = 12;
    /** The docked language bar flag of the Remote Programs capability set, kept while both sides have it. */
    public boolean extendedMode = true;

    public LayerLimits(String exeOrFile, String workingDir, String arguments) {
        this.exeOrFile = exeOrFile;
        this.workingDir = workingDir;
        this.arguments = arguments;
    }
}
