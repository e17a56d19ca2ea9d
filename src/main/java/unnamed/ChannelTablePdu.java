/*
 * Encodes, decodes and applies a table of codec entries: decode reads an unsigned count byte and
 * then parses that many entries, encode writes the fields into a buffer that fills from its end
 * toward the front, and process turns the entries into a fresh handler map on the layer.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;
import java.util.HashMap;

public final class ChannelTablePdu extends LayerHandler2 {
    public HeaderCodec[] entries;
    
    @Override
    public int getType() {
        return 29;
    }

    @Override
    public int encode(GrowableByteBuffer writer, int offset) {
        // Each byte is placed at capacity minus offset, so within an entry the last field is
        // placed first, and each later array element lands in front of the earlier ones.
        for (HeaderCodec e: entries) {
            int[] offsetHolder = {offset};
            e.write(writer, offsetHolder);
            
            HeaderCodec.Header2 d = e.header;
            offset = offsetHolder[0];
            
            offset += 2;
            writer.putShortLittleEndian(offset, d.length);
            
            offset += 1;
            writer.ensureCapacity(offset);
            writer.buffer.put(writer.buffer.capacity() - offset, (byte) d.flags);
            
            // GUID: last 8 bytes big-endian, first 8 bytes as little-endian 32/16/16 bit parts
            offset += 8;
            long leastSignificantBits = d.uuid.getLeastSignificantBits();
            writer.ensureCapacity(offset);
            // This byte order stays set on the shared buffer for the writes that follow.
            writer.buffer.order(ByteOrder.BIG_ENDIAN);
            writer.buffer.putLong(writer.buffer.capacity() - offset, leastSignificantBits);
            
            long mostSignificantBits = d.uuid.getMostSignificantBits();
            offset += 8;
            // The most significant half is reordered from AAAAAAAA-BBBB-CCCC (hex) to
            // CCCC-BBBB-AAAAAAAA, swapping the 32/16/16 bit parts before the write.
            writer.putLong(offset,
                    mostSignificantBits << 48 & ~0xffffffffffffL | mostSignificantBits << 16 & 0xffff00000000L
                    | mostSignificantBits >>> 32 & 0xffffffffL);
        }
        
        offset++;
        writer.ensureCapacity(offset);
        writer.buffer.put(writer.buffer.capacity() - offset, (byte) entries.length);
        
        return offset;
    }

    @Override
    public int decode(ReceivingBuffer reader, int offset, int size) {
        int[] offsetHolder = {offset};
        int num = reader.buffer.get(offsetHolder[0]) & 0xff; offsetHolder[0]++;
        
        entries = new HeaderCodec[num];
        
        for (int i = 0; i < num; ++i)
        {
            entries[i] = HeaderCodec.parse(reader, offsetHolder);
        }
        
        return offsetHolder[0];
    }

    @Override
    public void process(RdpLayer layer) {
        // Any earlier handler map is replaced; an entry whose size() key repeats overwrites the
        // earlier handler, and null entries or null handlers are skipped.
        layer.codecHandlers = new HashMap<Integer, RemoteFxLayer>();
        
        for (HeaderCodec e : entries) {
            if (e != null) {
                RemoteFxLayer l = e.createHandler(layer);
                
                if (l != null) {
                    int number = e.size();

                    layer.codecHandlers.put(number, l);
                }
            }
        }
    }
}
