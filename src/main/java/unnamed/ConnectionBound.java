/*
 * Base for objects tied to one RpcConnection, which is fixed at construction.
 */
package unnamed;

public abstract class ConnectionBound
{
    public final RpcConnection connection;

    public ConnectionBound(final RpcConnection connection) {
        this.connection = connection;
    }
}
