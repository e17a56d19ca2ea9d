/*
 * Layer handler of type 0xD that encodes the client name as a 64-byte padded UTF-16 field followed
 * by little-endian integers and flags. decode reads the same kinds of fields in reverse order,
 * flags first. process turns flag bits into switches on the calling RdpLayer.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class RdpSecuritySettings extends LayerHandler2
{
    public String     clientName   = "";
    public int        bufferSize   = 0;
    public int        capacity     = 0;
    public int        timeout      = 0;
    @Override
    public final int  encode(GrowableByteBuffer bbuf, int offset)
    {
        // The padded name writer returns the offset after the name field, and 4 more bytes are
        // skipped before bufferSize.
        offset = FixedStringWriter.writePaddedUnicodeString(bbuf, this.clientName, offset, 64) + 4;
        bbuf.putIntLittleEndian(offset, this.bufferSize);
        offset += 4;
        bbuf.putIntLittleEndian(offset, this.capacity);
        offset += 4;
        bbuf.putIntLittleEndian(offset, this.timeout);
        offset += 4;
        bbuf.putIntLittleEndian(offset, this.limit);
        offset += 2;
        bbuf.putShortLittleEndian(offset, 0);
        offset += 2;
        bbuf.putShortLittleEndian(offset, this.flags);
        return offset;
    }

    /**
     * These are ordinary instance fields defaulting to 0 like the ones above; their position after
     * encode does not affect initialization.
     */
    public int       limit        = 0;
    public int       flags        = 0;
    @Override
    public final int decode(ReceivingBuffer data, int offset, int end)
    {
        //
        //  Flags
        //
        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Read as unsigned 16-bit; a raw short of -1 becomes 0xFFFF.
        this.flags = ((int)data.buffer.getShort(offset)) & 0xFFFF;
        offset += 2;
        // A 2-byte field after the flags is skipped without being stored.
        offset += 2;
        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.limit = data.buffer.getInt(offset);
        offset += 4;
        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.timeout = data.buffer.getInt(offset);
        offset += 4;
        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.capacity =  data.buffer.getInt(offset);
        offset += 4;
        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.bufferSize = data.buffer.getInt(offset);
        offset += 4;
        
        final int ClientName_SIZE = 64;
        // At most 62 bytes of the name are decoded, but the offset advances by the full 64-byte
        // field.
        this.clientName = data.getUnicodeString(offset, ClientName_SIZE - 2);
        offset += ClientName_SIZE;
        
        return offset;
    }

    @Override
    public final int getType() { return 0xd; }
    @Override
    public final void process(RdpLayer caller) {
        // Bit 0x4 sets flag04Enabled, 0x8 or 0x20 sets fastPathInputEnabled, and 0x10 sets
        // flag10Enabled. For example, flags 0x28 enable fast-path input and leave flag10Enabled
        // false.
        caller.flag04Enabled = (0 != (this.flags & 0x4));
        caller.fastPathInputEnabled = (0 != (this.flags & 0x8));
        caller.fastPathInputEnabled |= (0 != (this.flags & 0x20));
        caller.flag10Enabled = (0 != (this.flags & 0x10));
        // Overrides the assignment above, so flag04Enabled always ends false whatever bit 0x4
        // holds.
        caller.flag04Enabled = false;
    }
}
