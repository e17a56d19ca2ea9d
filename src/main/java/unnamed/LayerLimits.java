package unnamed;

/**
 * The RemoteApp program to start (file, working folder, arguments) and the RAIL channel that
 * starts it once the server's handshake arrives.
 */
public final class LayerLimits {
    public final String exeOrFile;
    public final String workingDir;
    public final String arguments;
    public RailChannel railChannel;

    public LayerLimits(String exeOrFile, String workingDir, String arguments) {
        this.exeOrFile = exeOrFile;
        this.workingDir = workingDir;
        this.arguments = arguments;
    }
}
