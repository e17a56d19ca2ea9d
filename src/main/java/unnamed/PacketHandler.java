/*
 * Abstract callback whose subclasses act on a ControlVirtualChannel passed to handle.
 */
package unnamed;

public abstract class PacketHandler {
    public abstract void handle(ControlVirtualChannel channel);   
}
