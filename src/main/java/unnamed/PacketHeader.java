/*
 * Reads and writes a four-byte header: one byte with version in the high nibble and flags in the
 * low one, then a code byte, then two bytes skipped.
 */
package unnamed;

import java.nio.Buffer;

public final class PacketHeader {

    public static final PacketHeader INSTANCE = new PacketHeader();

    int version;
    int flags;
    int code;

    static {
        INSTANCE.version = 1;
        INSTANCE.flags = 0;
        INSTANCE.code = 0;
    }
    public final void encode(RpcBuffer buf) {
        // With the shared INSTANCE values, version 1 and flags 0 pack into the first byte 0x10.
        int val1 = (version << 4) | flags;
        buf.ensureCapacity(1);
        buf.buffer.put((byte)(val1 & 0xff));

        int val0 = code;
        buf.ensureCapacity(1);
        buf.buffer.put((byte)(val0 & 0xff));


        buf.ensureCapacity(2);
        ((Buffer) buf.buffer).position(buf.buffer.position() + 2);
    }

    public final void decode(RpcBuffer buf) {
        int ver = buf.buffer.get() & 0xff;
        // Decoding masks each nibble back out, so a first byte of 0x1A gives version 1 and flags
        // 10.
        version = (ver >> 4) & 0xf;
        flags = ver & 0xf;

        code = buf.buffer.get() & 0xff;

        buf.ensureCapacity(2);
        ((Buffer) buf.buffer).position(buf.buffer.position() + 2);
    }
}
