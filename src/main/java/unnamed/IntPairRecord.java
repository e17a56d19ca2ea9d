/*
 * Capability record made of two 32-bit little-endian ints. read takes them in order from the
 * received buffer, and write puts them into a growable buffer; both return the offset moved
 * forward by 8.
 */
package unnamed;

import java.nio.ByteOrder;

public final class IntPairRecord extends Capability {
    int firstValue;
    int secondValue;

    @Override
    public final int read(final ReceivingBuffer receivingbuffer, final int offset) {
        int pos = offset;
        // ByteBuffer.order changes the shared buffer in place, so later reads on it are
        // little-endian too; the absolute getInt does not move the buffer's position.
        firstValue = receivingbuffer.buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(pos);
        pos += 4;
        secondValue = receivingbuffer.buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(pos);
        pos += 4;
        return pos;
    }

    @Override
    public final int write(final GrowableByteBuffer growablebytebuffer, final int offset) {
        int pos = offset;
        // secondValue goes in first, at offset + 4, and firstValue follows at offset + 8, the
        // reverse of the read order.
        growablebytebuffer.putIntLittleEndian(pos + 4, secondValue);
        pos = pos + 4;
        growablebytebuffer.putIntLittleEndian(pos + 4, firstValue);
        pos = pos + 4;
        return pos;
    }

    @Override
    public final void apply(final ClipboardChannel clipboardchannel) {
        clipboardchannel.closed = (0 != (this.secondValue & 2));
        clipboardchannel.awaitingReply = (0 != (this.secondValue & 4));
        clipboardchannel.negotiated = (0 != (this.secondValue & 8));
        clipboardchannel.closed = false;
        clipboardchannel.awaitingReply = false;
        clipboardchannel.negotiated = false;
    }
}
