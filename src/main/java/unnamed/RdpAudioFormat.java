/*
 * Holds the fields of an audio format and converts them to and from wire form. decode reads from
 * the front in little-endian order: tag, channels, samples per second, average bytes per second,
 * block align, bits per sample, and extra-data length, 18 bytes in all, followed by the extra
 * bytes. encode writes the same fields back to front, so the bytes end up in the same
 * front-to-back order.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class RdpAudioFormat
{
    public int formatTag;
    public int channels;
    public int samplesPerSec;
    public int avgBytesPerSec;
    public int blockAlign;
    public int bitsPerSample;
    public byte[] extraData;

    public final int encode(GrowableByteBuffer out, int offset) {
        // For example, 2 bytes of extra data at offset 0 give a return value of 20 (2 + 18).
        int pos = offset;
        if( extraData != null )
        {
            // The extra data is written first, so it lands after the fixed fields.
            pos+= extraData.length;
            byte[] data = extraData;
            out.ensureCapacity( pos );
            ((Buffer) out.buffer).position( out.buffer.capacity() - pos );
            out.buffer.put( data );
        }
        pos+= 2;
        int dataLength = 0;
        if( extraData != null )
        {
            dataLength = extraData.length;
        }
        // A null extraData is written as length 0.
        out.putShortLittleEndian( pos, dataLength );
        pos+= 2;
        out.putShortLittleEndian( pos, bitsPerSample );
        pos+= 2;
        out.putShortLittleEndian( pos, blockAlign );
        pos+= 4;
        out.putIntLittleEndian( pos, avgBytesPerSec );
        pos+= 4;
        out.putIntLittleEndian( pos, samplesPerSec );
        pos+= 2;
        out.putShortLittleEndian( pos, channels );
        pos+= 2;
        out.putShortLittleEndian( pos, formatTag );
        return pos;
    }

    public final int decode(ReceivingBuffer in, int offset) {
        int pos;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        // Shorts are masked to be unsigned. The two int fields are read as signed.
        formatTag = (in.buffer.getShort( offset ) & 65535);
        pos = offset + 2;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        channels = (in.buffer.getShort( pos ) & 65535);
        pos+= 2;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        samplesPerSec = in.buffer.getInt( pos );
        pos+= 4;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        avgBytesPerSec = in.buffer.getInt( pos );
        pos+= 4;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        blockAlign = (in.buffer.getShort( pos ) & 65535);
        pos += 2;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        bitsPerSample = (in.buffer.getShort( pos ) & 65535);
        pos += 2;
        in.buffer.order( ByteOrder.LITTLE_ENDIAN );
        int dataLength = (in.buffer.getShort( pos ) & 65535);
        pos += 2;
        // With a zero length, extraData is left untouched. On a fresh object it stays null.
        if( dataLength > 0 )
        {
            extraData = new byte[ dataLength ];
            byte[] data = extraData;
            int count = extraData.length;
            ((Buffer) in.buffer).position( pos );
            in.buffer.get( data, 0, count );
            pos+= dataLength;
        }
        return pos;
    }
    @Override
    public final String toString() {
        return (((((((((("RdpAudioFormat [mAvgBytesPerSec=" + avgBytesPerSec) + ", mBitsPerSample=" + bitsPerSample) + ", mBlockAlign=" + blockAlign) + ", mChannels=" + channels) + ", mData=" + Arrays.toString( extraData)) + ", mFormatTag=" + formatTag) + ", mSamplesPerSec=" + samplesPerSec) + "]")));
    }
}
