/*
 * Parses an NTLM message body into flags, an 8-byte reserved array, an optional name and a list of
 * AV pair blocks.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class NamedRecord extends NtlmMessage {
    public final byte[] reserved = new byte[8];
    public int flags;
    public AvIdBlock[] children;
    private String name;
    private long extra;

    @Override
    public final void readBody(ByteBuffer bytebuffer) {
        bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Lengths are unsigned 16-bit; masking with 65535 turns, for example, 0xFFFF from -1 into
        // 65535. The max-length short after each one is skipped.
        short nameLen = bytebuffer.getShort();
        int nameLenInt = nameLen & 65535;
        bytebuffer.getShort();
        int nameOff = bytebuffer.getInt();
        this.flags = bytebuffer.getInt();
        bytebuffer.get(this.reserved, 0, this.reserved.length);
        // Skips 8 bytes without keeping them.
        bytebuffer.position(bytebuffer.position() + 8);
        short childLen = bytebuffer.getShort();
        int childLenInt = childLen & 65535;
        bytebuffer.getShort();
        int childOff = bytebuffer.getInt();
        // Bit 0x02000000 means 8 more header bytes are present, read as a long.
        if (0 != (this.flags & 33554432)) {
            this.extra = bytebuffer.getLong();
        }
        if (0 != nameLen) {
            // Flag bit 1 selects UTF-16LE for the name, otherwise ASCII. The offset indexes the
            // backing array from its start, not from the buffer's position.
            String encoding = (0 != (this.flags & 1)) ? "UTF-16LE" : "ASCII";
            try {
                this.name = new String(bytebuffer.array(), nameOff, nameLenInt, encoding);
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            }
        }
        if (0 != childLen) {
            // AV pairs start at the absolute childOff and are read one by one until a
            // PaddingBlock2.
            bytebuffer.position(childOff);
            List<AvIdBlock> blocks = new ArrayList<>();
            AvIdBlock block;
            // MsvAvEOL stays in the list: the NTLMv2 blob carries the pairs with it, then 4 zero bytes.
            do {
                blocks.add(block = AvIdBlock.read(bytebuffer));
            } while (!(block instanceof PaddingBlock2));
            this.children = blocks.toArray(new AvIdBlock[0]);
        }
    }
}
