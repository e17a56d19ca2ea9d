package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class BerCodec {
    public int  value = 0;  
    
    /**
     * Write ASN.1 length and BER tag
     */
    public static int writeLength(GrowableByteBuffer writer, int offset, int tag, int length) {
        // Bytes are placed from the end backwards, so the length is written before the tag and the
        // output reads tag, then length.
        if (length >= 0x80) {
            // 82 xx xx (long form)
            offset += 2;
            // Any length of 0x80 or more uses exactly two length bytes, so only values up to
            // 0xffff fit; 300 gives 82 01 2C.
            writer.putShortBigEndian(offset, length);
            offset += 1;
            writer.ensureCapacity(offset);
            writer.buffer.put(writer.buffer.capacity() - offset, (byte) (0x80 | 0x02));
        } else {
            // length (short form)
            offset += 1;
            writer.ensureCapacity(offset);
            writer.buffer.put(writer.buffer.capacity() - offset, (byte) length);
        }
    
        // A tag above 0xff takes two big-endian bytes; tag 0x30 with length 300 gives 30 82 01 2C
        // and the offset grows by 4.
        if (tag > 0xff) {
            // tag is 16bit
            offset += 2;
            writer.putShortBigEndian(offset, tag);
        } else {
            // tag is 8bit
            offset += 1;
            writer.ensureCapacity(offset);
            writer.buffer.put(writer.buffer.capacity() - offset, (byte) tag);
        }

        return offset;
    }    
    
    


    /**
     * Read BER tag and ASN.1 length; the length is stored in {@link #value}.
     * 
     * @param tag
     *            expected tag
     * @return offset after the length field
     * @throws RdplibException
     */
    public int readTag(ReceivingBuffer reader, int offset, int tag) throws RdplibException {
        int restored_tag = 0; 

        // The tag width follows the expected tag, not the data; a 16-bit tag is read big-endian.
        if (tag>0xff) { 
            reader.buffer.order(ByteOrder.BIG_ENDIAN);
            restored_tag = reader.buffer.getShort(offset) & 0xffff; offset+=2; 
        } else { 
            restored_tag = reader.buffer.get(offset) & 0xff; offset+=1; 
        } 

        if (restored_tag != tag) {
            throw new RdplibException("Unexpected BER tag received: " + restored_tag + ", expected: "+tag);
        }

        // restore length field
        int len = reader.buffer.get(offset) & 0xff; offset++;
        
        value = len; // Read of len

        // With the high bit set, the low 7 bits count the big-endian length bytes that follow: 82
        // 01 2C gives 300. A count of 0 gives 0, and beyond four bytes the int value wraps.
        if ((len & 0x80) != 0) {
            // len is 82xxxx
            len &= ~0x80;
            value = 0;
            while (len-- != 0) {
                int ib = reader.buffer.get(offset) & 0xff; offset++;
                value = (value << 8) + ib;
            }
        }

        return offset;
    }
}
