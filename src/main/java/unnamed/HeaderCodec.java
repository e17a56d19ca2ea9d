package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;
import java.util.UUID;

public abstract class HeaderCodec {

    // Contains informastion common to different codec headers.
    public static final class Header2 {
        // The GUID describing the codec type.
        public UUID uuid;
        // The flags byte of the header.
        public int flags;
        // The length of the data following the header; skipped when the codec is not recognized.
        public int length;

        Header2() {
        }

        public Header2(int flags, UUID uuid) {
            this.flags = flags;
            this.uuid = uuid;
        }
    }

    public static final UUID knownUuid;

    public static int version;

    public Header2 header;

    static {
        UUID.fromString("CA8D1BB9-000F-154F-589F-AE2D1A87E2D6");
        knownUuid = UUID.fromString("76772F12-BD72-4463-AFB3-B73C9C6F7886");
        UUID.fromString("2744CCD4-9D8A-4E74-803C-0ECBEEA19C54");
        UUID.fromString("9C4351A6-3535-42AE-910C-CDFCE5760B58");
        version = 2;
    }

    /**
     * This restores the same value the static block sets.
     */
    public static void resetVersion() {
        version = 2;
    }

    /**
     * Reads a graphics codec header from the given buffer.
     * @param buffer The buffer to read.
     * @param offset The in/out parameter containing in the first element the offset of the header;
     *               upon return, it points past the header and the data handled for it.
     * @return The graphics codec header if the codec is recognized, null otherwise.
     */
    public static EncodingLayer parse(ReceivingBuffer buffer, int[] offset) {
        EncodingLayer ret = null;

        HeaderCodec.Header2 header = new HeaderCodec.Header2();

        // Read the guid; its first three fields are little-endian.
        int n = offset[0]; long tmp0, tmp1;
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        tmp0 = buffer.buffer.getLong(n);
        n += 8;
        buffer.buffer.order(ByteOrder.BIG_ENDIAN);
        tmp1 = buffer.buffer.getLong(n);
        n += 8;
        // Read as one little-endian long, the 32-bit field is in the low half with the two 16-bit
        // fields above it. The shifts reorder them for UUID: bytes 04 03 02 01 06 05 08 07 give
        // 0x0102030405060708.
        header.uuid = new UUID(tmp0 >>> 48 & 0xffffL | tmp0 >>> 16 & 0xffff0000L | tmp0 << 32 & ~0xffffffffL, tmp1);

        // Read the flags.
        header.flags = buffer.buffer.get(n) & 0xFF;
        n += 1;

        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        header.length = buffer.buffer.getShort(n) & 0xFFFF;
        // The header is 19 bytes: 16 for the GUID, 1 for flags and 2 for length. The offset passes
        // it before any data is skipped.
        offset[0] = n + 2;

        // Compare it and create the header object.
        if (header.uuid.equals(knownUuid)) {
            // Only knownUuid yields a layer. Any other GUID returns null after its length bytes
            // are skipped.
            ret = new EncodingLayer(header);
        }

        // Advance the pointer.
        if (ret != null) {
            // For a recognized codec, the layer moves the offset itself and header.length is not
            // used for skipping.
            ret.advance(offset);
        } else {
            offset[0] += header.length;
        }

        return ret;
    }

    public HeaderCodec(Header2 header) {
        this.header = header;
    }

    public abstract RemoteFxLayer createHandler(RdpLayer layer);

    public abstract void write(GrowableByteBuffer writer, int[] offset);

    // Advances the offset in the first element past the data.
    public abstract void advance(int[] offset);

    public abstract int size();

}
