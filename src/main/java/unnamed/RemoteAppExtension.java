/*
 * Handler for a layer capability record of type 0x18. decode reads a 4-byte remoteAppFlags, a
 * 1-byte channelFlags and a 2-byte sessionFlags. process marks the RemoteApp capability as
 * received and lowers the layer's configured limits to the values the server sent. encode writes
 * the three fields into a GrowableByteBuffer.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class RemoteAppExtension extends LayerHandler2 {

    public int sessionFlags;
    public int channelFlags;
    public int remoteAppFlags;

    @Override
    public final int getType() {
        return 0x18;
    }

    @Override
    public final int encode(GrowableByteBuffer buffer, int offset) {
        int current = offset;
        current += 2;
        buffer.putShortLittleEndian(current, sessionFlags);
        current += 2 - 1;
        int channelFlags = this.channelFlags;
        buffer.ensureCapacity(current);
        buffer.buffer.put(buffer.buffer.capacity() - current, (byte)channelFlags);
        current += 4;
        buffer.putIntLittleEndian(current, remoteAppFlags);
        return current;
    }

    @Override
    public final int decode(ReceivingBuffer buffer, int offset, int len) {
        int current = offset;
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Fields are little-endian, seven bytes in all, so the returned offset is offset + 7.
        remoteAppFlags = (int)buffer.buffer.getInt(current);
        current += 4;
        channelFlags = (int)buffer.buffer.get(current);
        // Masked to unsigned: byte 0x80 gives 128.
        channelFlags = channelFlags & 0xFF;
        current += 1;
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        sessionFlags = (int)buffer.buffer.getShort(current);
        sessionFlags = sessionFlags & 0xFFFF;
        current += 2;
        return current;
    }

    @Override
    public final void process(RdpLayer layer) throws RdplibException {
        // Set before the checks, so the capability counts as received even when the exception
        // below is thrown.
        layer.remoteAppCapsReceived = true;

        // Limits are adjusted only when the layer has remoteAppLimits; without them, a zero
        // remoteAppFlags is not rejected.
        if (layer.remoteAppLimits != null) {
            if (0 == remoteAppFlags) {
                throw new RdplibException("The server does not support RemoteApp");
            }
            //restrict the local limits to what the server reports
            layer.remoteAppLimits.remoteAppLimit = Math.min(layer.remoteAppLimits.remoteAppLimit,remoteAppFlags);
            final LayerLimits myLimits = layer.remoteAppLimits;
            final int serverChannelFlags = channelFlags;
            final int serverSessionFlags = sessionFlags;
            // Each limit can only shrink: a local channelLimit of 8 and a server value of 4 give
            // 4, while a server value of 12 leaves 8.
            myLimits.channelLimit = Math.min(myLimits.channelLimit, serverChannelFlags);
            myLimits.sessionLimit = Math.min(myLimits.sessionLimit, serverSessionFlags);
        }
    }
}
