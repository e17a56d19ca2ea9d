/*
 * Serializes a clipboard format entry: the UTF-16LE text, its byte length, the format id and the
 * flags. Each field is placed at its end offset, and the total size is returned.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedFormatPacket implements Measurer
{
    String text;
    int formatId, flags;

    @Override
    public final int measure(GrowableByteBuffer sink)
    {
        int offset = 0;
        byte[] nameBytes;
        try {
            nameBytes = text.getBytes("UTF-16LE");
        }
        catch(UnsupportedEncodingException ue)
        {
            throw new RuntimeException(ue);
        }

        // each field is written at the offset just past its end
        {
            final byte[] data = nameBytes;
            final int dataPos = 0;
            int size = data.length - dataPos;
            offset += size;
            sink.putBytes(offset, data, dataPos, size);
        }
        offset += 4;
        sink.putIntLittleEndian(offset, nameBytes.length);
        offset += 4;
        sink.putIntLittleEndian(offset, formatId);
        offset += 4;
        sink.putIntLittleEndian(offset, flags);

        // The total is the text's byte length plus 12; e.g. "HTML" is 8 bytes, giving 20.
        return offset;
    }
}
