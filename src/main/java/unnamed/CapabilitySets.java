package unnamed;

import java.nio.ByteOrder;

/**
 * Core capability request or response: numCapabilities, padding, then the capability sets, each
 * with its CAPABILITY_HEADER (type, length, version). size() gives the packet id.
 */
public abstract class CapabilitySets extends Packet {
    public CapabilitySet[] sets;

    @Override
    public int readFrom(ReceivingBuffer in, int offset) {
        in.buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int count = in.buffer.getShort(offset) & 0xffff;
        // numCapabilities and 2 bytes of padding
        offset += 4;
        final java.util.ArrayList<CapabilitySet> list = new java.util.ArrayList<CapabilitySet>();
        for (int i = 0; i < count; i++) {
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            final int type = in.buffer.getShort(offset) & 0xffff;
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            final int length = in.buffer.getShort(offset + 2) & 0xffff;
            if (length < 8) {
                throw new RuntimeException("Invalid capability set length: " + length);
            }
            CapabilitySet set;
            switch (type) {
            case 1:
                set = new FileSystemGeneralCapability();
                break;
            case 2:
                set = new EmptyFileSystemPdu();
                break;
            case 3:
                set = new FileChannelCodec();
                break;
            case 4:
                set = new DriveRedirectionCapability();
                break;
            case 5:
                set = new SmartcardCapability();
                break;
            default:
                // Unknown sets are skipped.
                set = null;
                break;
            }
            if (set != null) {
                // The set reads its body, after the 8-byte header.
                set.decode(in, offset + 8);
                list.add(set);
            }
            offset += length;
        }
        sets = list.toArray(new CapabilitySet[0]);
        return offset;
    }

    @Override
    public int writeTo(GrowableByteBuffer out) {
        int offset = 0;
        for (int i = sets.length - 1; i >= 0; i--) {
            offset = sets[i].encode(out, offset);
        }
        offset += 2;
        out.putShortLittleEndian(offset, 0);
        offset += 2;
        out.putShortLittleEndian(offset, sets.length);
        offset += 2;
        out.putShortLittleEndian(offset, size());
        offset += 2;
        out.putShortLittleEndian(offset, 0x4472);
        return offset;
    }
}
