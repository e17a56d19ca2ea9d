/*
 * Channel handler that carries a name and a parent channel. getName returns the name, and handle
 * ignores the buffer range it is given.
 */
package unnamed;

public final class NamedElement extends RemoteAssistanceChannel.ChannelHandler
{
    final String name;
    RemoteAssistanceChannel parent;

    NamedElement(final String name, final RemoteAssistanceChannel parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void handle(final ReceivingBuffer receivingBuffer, final int elemStart, final int elemEnd) {
    }
}
