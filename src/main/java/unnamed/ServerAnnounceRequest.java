/*
 * Handles a server announce on the file-system channel. readFrom takes two 16-bit version numbers
 * and a 32-bit client ID. onData checks the major version, resets the channel and sets
 * channel.remaining. It then replies with a FileSystemHeader followed by a ClientNameRequest that
 * carries the channel's client name.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.nio.ByteOrder;
import java.util.Random;

public final class ServerAnnounceRequest extends Packet {
    // The major version of the packet.
    private int versionMajor;

    // The minor version of the packet.
    private int versionMinor;

    // The ID of the client.
    private int clientId;

    @Override
    public final int size() {
        return 18798;
    }

    /**
     * Reads 8 bytes: major version at 0 and minor at 2 (both unsigned), then the client ID at 4 as
     * a signed int. Returns offset + 8.
     */
    @Override
    public final int readFrom(ReceivingBuffer reader, int offset) {
        // Read the values.
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        versionMajor = reader.buffer.getShort(offset) & 0xffff;
        offset += 2;
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        versionMinor = reader.buffer.getShort(offset) & 0xffff;
        offset += 2;
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        clientId = reader.buffer.getInt(offset);
        return offset + 4;
    }

    @Override
    public final int writeTo(GrowableByteBuffer writer) {
        throw new RuntimeException();
    }

    /**
     * Any failure, checked or not, leaves through rethrow without wrapping, including the cause
     * unwrapped from the reflective call.
     */
    @Override
    public final void onData(FileSystemVirtualChannel channel, ReceivingBuffer reader, int offset)
            throws RdplibException {
        try {
            // Only major version 1 is accepted. Anything else throws before the channel is reset.
            if (versionMajor != 1) {
                throw new RdplibException("Unsupported VersionMajor in Server Anounce Request:" + versionMajor);
            }

            channel.reset();

            channel.sequence = versionMinor;

            // For minor versions below 12, the received clientId is ignored and the value comes
            // from the channel's Random. From 12 on, for example at minor version 13, the server's
            // clientId is used.
            if (channel.sequence < 0x0000000C) {
                Random random = channel.random;
                int value;
                // Calls a Random method looked up by an encoded name.
                try {
                    Class c = Random.class;
                    int key = FileSystemVirtualChannel.decodeTable[6] + 1;
                    value = (Integer) c.getMethod(FileSystemVirtualChannel.buildLabel(key, key, key).intern(), null)
                            .invoke(random, null);
                } catch (Throwable e) {
                    // Throws the cause so that the exception raised inside the invoked method
                    // surfaces instead of the reflection wrapper.
                    throw e.getCause();
                }
                channel.remaining = value;
            } else {
                channel.remaining = clientId;
            }

            // The header is sent before the name request, and its dataLength carries the value
            // chosen above.
            FileSystemHeader packet = new FileSystemHeader();
            packet.clientId = 1;
            packet.flags = 0x0000000C;
            packet.dataLength = channel.remaining;
            channel.sendPacket((Packet) packet);

            ClientNameRequest info = new ClientNameRequest();
            info.value = channel.clientName;
            channel.sendPacket(info);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
        // return type lets callers write "throw rethrow(...)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
