package unnamed;

/**
 * A record containing data associated with a handle.
 */
public final class HandleEntry {
    public BlobHeader data = null;
    public int size = 0;
    public int flags = 0;
}
