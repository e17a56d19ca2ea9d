/*
 * Reads a device id and an error code from a received packet, both as little-endian 32-bit values.
 * When the code is nonzero, it logs the failure and posts a message to the session activity saying
 * drive mapping is disabled. readFrom must run before onData, because onData reads only the fields
 * that readFrom fills. writeTo always throws, so this packet is never written.
 */
package unnamed;

import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.nio.ByteOrder;

public final class DeviceAnnounceRequest extends Packet {
    private int deviceId;
    private int errorCode;

    @Override
    public final int size() {
        return 25714;
    }

    @Override
    public final int readFrom(ReceivingBuffer rb, int position) {
        rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.deviceId = rb.buffer.getInt(position);
        position += 4;
        rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.errorCode = rb.buffer.getInt(position);
        // Returns the offset just past both 4-byte fields, so a start of 10 returns 18.
        return position + 4;
    }

    @Override
    public final int writeTo(GrowableByteBuffer output) {
        throw new RuntimeException();
    }

    @Override
    public final void onData(FileSystemVirtualChannel channel, ReceivingBuffer rb, int position) {
        // A zero code counts as success and does nothing.
        if (this.errorCode != 0) {
            System.err.println("Device Announce request for device id " + this.deviceId + " failed with error code " + Integer.toHexString(this.errorCode));
            RdpClientEngine rdpClientEngine = channel.connection.engine;
            rdpClientEngine.activity.postRunnable(new SessionMessageRunnable(rdpClientEngine, "Drive mapping is disabled on the remote computer."));
        }
    }
}
