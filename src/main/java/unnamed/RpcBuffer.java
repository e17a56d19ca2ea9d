package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Auxiliary object for encoding and decoding RPC remotely-serializable objects. Automatically expands the space
 * allocated for its buffer as needed, to fit the demands of sequential writes.
 */
public final class RpcBuffer {

    public ByteBuffer buffer;

    RpcBuffer(int length, int alignment) {
        final int quotient = (length + alignment - 1) / alignment;
        this.buffer = ByteBuffer.allocate(quotient * alignment);
    }

    /**
     * Wrap a byte array.
     * @param data The byte array.
     */
    public RpcBuffer(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    /**
     * If the buffer is full, expand it.
     * @param i Amount of expected writes to the buffer.
     */
    public final void ensureCapacity(int i) {
        int pos = this.buffer.position();
        int size = pos + i;
        if (this.buffer.capacity() < size) {
            int alen = 128;
            size = (size + alen - 1) / alen * alen;
            ByteBuffer newBuffer = ByteBuffer.allocate(size);

            ((Buffer) this.buffer).flip();
            newBuffer.put(this.buffer);
            newBuffer.order(this.buffer.order());

            this.buffer = newBuffer;
        }
    }

    /**
     * Writes a short.
     * @param val The short.
     */
    public final void writeShort(int val) {
        int pos = this.buffer.position();
        int long3 = 2;
        int count = pos % long3;
        if (count > 0) {
            // Align to a 2-byte boundary
            ((Buffer) this.buffer).position(long3 - count + pos);
        }
        this.ensureCapacity(2);
        this.buffer.putShort((short) val);
    }

    /**
     * Reads a short.
     * @return The short, read.
     */
    public final int readShort() {
        int i = this.buffer.position();
        int remainder = i % 2;
        if (remainder > 0) {
            // Align to a 2-byte boundary
            ((Buffer) this.buffer).position(2 - remainder + i);
        }
        return this.buffer.getShort() & 65535;
    }

    /**
     * Writes an integer.
     * @param val The integer.
     */
    public final void writeInt(int val) {
        int pos = this.buffer.position();
        int long3 = 4;
        int count = pos % long3;
        if (count > 0) {
            // Align to a 4-byte boundary
            ((Buffer) this.buffer).position(long3 - count + pos);
        }
        this.ensureCapacity(4);
        this.buffer.putInt(val);
    }

    /**
     * Reads an integer.
     * @return The integer, read.
     */
    public final int readInt() {
        int i = this.buffer.position();
        int remainder = i % 4;
        if (remainder > 0) {
            // Align to a 4-byte boundary
            ((Buffer) this.buffer).position(4 - remainder + i);
        }
        return this.buffer.getInt();
    }

    /**
     * Writes a string.
     * @param serialized The string.
     * @param charset The charset.
     * @throws RuntimeException Thrown when the charset is not supported.
     */
    public final void writeString(String serialized, String charset) {
        int length = serialized.length();

        this.writeInt(length + 1);
        this.writeInt(0);
        this.writeInt(length + 1);
        try {
            byte[] bytes = serialized.getBytes(charset);
            this.ensureCapacity(bytes.length);
            this.buffer.put(bytes);
            bytes = "\u0000".getBytes(charset);
            this.ensureCapacity(bytes.length);
            this.buffer.put(bytes);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Get a conformant string value
     * @param charset The string charset
     * @return The string value
     */
    public final String readConformantString(String charset) {
        String string_of_reality;
        try {
            // Maximum count, not used
            this.readInt();

            int offset = this.readInt();
            long offset_long = offset;

            int actual_count = this.readInt();
            long actual_count_long = actual_count;

            // Actual count includes the null terminator
            if (actual_count_long < 1) {
                String dataDump = this.dumpBuffer();
                System.err.println("Buffer data:" + dataDump);
                System.err.println("RpcBuffer.getConformantString(): string must contain at least one element, the null terminator");
                throw new RuntimeException();
            }

            if (0 != offset_long) {
                String dataDump = this.dumpBuffer();
                System.err.println("Buffer data:" + dataDump);
                System.err.println("RpcBuffer.getConformantString(): unsupported non-zero offset: " + offset_long);
                throw new RuntimeException();
            }
            
            final long aligned_length_long = (actual_count_long - 1) * 2;    // subtract out the null terminator

            if (aligned_length_long > Integer.MAX_VALUE) {
                String dataDump = this.dumpBuffer();
                System.err.println("Buffer data:" + dataDump);
                System.err.println("RpcBuffer.getConformantString(): unsupported length: " + aligned_length_long);
                throw new RuntimeException();
            }

            final int aligned_length = (int) aligned_length_long;
            string_of_reality = new String(this.buffer.array(), this.buffer.arrayOffset() + this.buffer.position(), aligned_length, charset);
            ((Buffer) this.buffer).position(this.buffer.position() + aligned_length);

            this.ensureCapacity(2);
            ((Buffer) this.buffer).position(this.buffer.position() + 2);    // skip null terminator

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return string_of_reality;
    }
    
    /**
     * Generate a dump of the buffer data
     * @return The buffer data
     */
    private String dumpBuffer() {
        try {
            final byte[] data = new byte[this.buffer.limit()];
            System.arraycopy(this.buffer.array(), this.buffer.arrayOffset(), data, 0, data.length);
            final byte[] base64data = Base64Util.encode(data);
            return (new String(base64data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
