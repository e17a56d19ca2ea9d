/*
 * Writes one zero byte followed by value as a little-endian int and returns 5, the running index.
 */
package unnamed;

public final class PacketRequest extends ZeroPadding2 {
    public int value;

    @Override
    public final int writePadding(GrowableByteBuffer msg) {
        int index = 0;
        index = index + 1;
        msg.ensureCapacity(index);
        // The index counts from the buffer's end, so this byte lands at capacity minus 1.
        msg.buffer.put(msg.buffer.capacity() - index, (byte) 0);
        index = index + 4;
        msg.putIntLittleEndian(index, value);

        return index;
    }
}
