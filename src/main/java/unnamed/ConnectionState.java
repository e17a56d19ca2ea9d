/*
 * Plain holder of public counters, size, status, timestamp and a package-private name.
 */
package unnamed;

public final class ConnectionState {
    public int count;
    public int status;
    public int flags;
    public int width;
    public int height;
    public long timestamp;

    String name;
}
