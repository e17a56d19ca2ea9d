/*
 * Handler for a capability record of type 0x14 that holds a 4-byte flags word and an optional
 * second 4-byte value. process sets the layer's sessionFlag2Enabled from bit 0x2 of flags. When
 * the second value was decoded, process also copies it into every virtual channel.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class SessionFlagsExtension extends LayerHandler2 {

    public int flags = 0;
    private int secondValue = 0;
    private boolean hasSecondValue = false;

    @Override
    public final int getType() {
        return 0x14;
    }

    @Override
    public final int encode(GrowableByteBuffer buffer, int offset) {
        int current = offset;
        current += 4;
        buffer.putIntLittleEndian(current, flags);
        return current;
    }

    @Override
    public final int decode(ReceivingBuffer buffer, int offset, int len) {
        int current = offset;
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        flags = (int)buffer.buffer.getInt(current);
        current += 4;
        // The second value is read only if at least 4 of len's bytes remain after flags: len 8
        // reads it, len 6 does not.
        if (len - (current - offset) >= 4) {
            hasSecondValue = true;
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            secondValue = (int)buffer.buffer.getInt(current);
            current += 4;
        }
        return current;
    }

    @Override
    public final void process(RdpLayer layer) {
        // Flags 0x6 enable it and flags 0x5 do not.
        layer.sessionFlag2Enabled = 0 != (flags & 0x2);

        // Without a second value in the record, the channels keep whatever value they already had.
        if (hasSecondValue) {
            VirtualChannel[] channels = layer.channels;
            int length = channels.length;
            int value = secondValue;
            for (int i = 0; i < length; i++) {
                channels[i].secondValue = value;
            }
        }
    }
}
