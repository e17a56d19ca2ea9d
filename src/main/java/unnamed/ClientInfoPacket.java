/*
 * Encodes and decodes an order capability set of type 3. encode writes mostly fixed values around
 * orderFlags and the 32-byte orderSupport array. decode reads only those two fields and skips the
 * rest by fixed sizes, and process prints them.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class ClientInfoPacket
        extends LayerHandler2
{
    public int orderFlags;
    public byte[] orderSupport = new byte[32];
    public int padding = 0;

    @Override
    public final int encode(GrowableByteBuffer writingBuffer, int packetLength)
    {
        // Each put receives the offset already advanced by its field's size, so packetLength holds
        // the end of the last field written.
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, padding);
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putIntLittleEndian(packetLength += 4, 230400);
        writingBuffer.putIntLittleEndian(packetLength += 4, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, 1697);
        byte[] data = orderSupport;
        // The array is copied through the ByteBuffer directly. ensureCapacity first makes room for
        // it, then the position is set to capacity minus the field's end offset.
        writingBuffer.ensureCapacity(packetLength + data.length);
        writingBuffer.buffer.position(writingBuffer.buffer.capacity() - (packetLength + data.length));
        writingBuffer.buffer.put(data);
        packetLength += data.length;
        writingBuffer.putShortLittleEndian(packetLength += 2, orderFlags);
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, 1);
        writingBuffer.putShortLittleEndian(packetLength += 2, 0);
        writingBuffer.putShortLittleEndian(packetLength += 2, 20);
        writingBuffer.putShortLittleEndian(packetLength += 2, 1);
        writingBuffer.putIntLittleEndian(packetLength += 4, 0);
        return packetLength + 16;
    }

    @Override
    public final int decode(ReceivingBuffer receivingBuffer, int packetLength, int keyDataLength)
    {
        // Skips 30 bytes of fixed fields (16 + 4 + five 2-byte values) to reach orderFlags, which
        // is read as an unsigned 16-bit value.
        packetLength = packetLength + 16 + 4 + 2 + 2 + 2 + 2 + 2;
        receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        orderFlags = receivingBuffer.buffer.getShort(packetLength) & 0xffff;
        packetLength += 2;
        byte[] raw = orderSupport;
        int capacity = orderSupport.length;
        receivingBuffer.buffer.position(packetLength);
        // Fills the existing 32-byte orderSupport array in place, reading exactly its length.
        receivingBuffer.buffer.get(raw, 0, capacity);
        packetLength += orderSupport.length;
        // Skips 20 bytes of trailing fields (2+2+4+4+2+2+2+2), so decode consumes 84 bytes in
        // total from its starting offset.
        packetLength = packetLength + 2 + 2 + 4 + 4 + 2 + 2 + 2 + 2;

        return packetLength;
    }

    @Override
    public final int getType()
    {
        return 3;
    }

    @Override
    public final void process(RdpLayer rdpLayer)
    {
        // Only logs the two decoded fields, with orderSupport as hex; rdpLayer is not touched.
        System.out.println(
                "Received TS_ORDER_CAPABILITYSET"
                + ", orderFlags=0x" + Integer.toHexString(orderFlags)
                + ", orderSupport=" + new String(HexUtil.encode(orderSupport)));

    }
}
