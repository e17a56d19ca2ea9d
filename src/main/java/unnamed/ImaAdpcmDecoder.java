/*
 * Decodes ADPCM data one byte at a time. The position inside the block is tracked by the inherited
 * sampleIndex, which together with the decoder state persists across calls, so a block header may
 * be split between calls. Byte 0 selects a coefficient pair. Bytes 1-2 form a signed 16-bit delta,
 * and bytes 3-4 and 5-6 form two signed 16-bit seed samples, which are output at byte 6. Each
 * later byte yields two samples through decodeNibble, high nibble first.
 */
package unnamed;

public final class ImaAdpcmDecoder extends AdpcmDecoder
{
    private DecoderState state = new DecoderState();

    public ImaAdpcmDecoder( int channels, byte[] format )
    {
        super( channels, format );
    }
    @Override
    public final void onFrame( byte[] data, int offset, int length, short[] out, int[] outCount )
    {
        // A one-element array, so decodeNibble can advance the shared output count.
        int[] written = { 0 };
        for( int n = 0; n < length; n++ )
        {
            // The byte is masked to 0..255 so that table indexing and shifts see it as unsigned.
            int value = data[ n + offset ] & 255;
            switch( sampleIndex )
            {
                case 0:
                {
                    state.coef1 = coef1[ value ];
                    state.coef2 = coef2[ value ];
                    break;
                }
                case 1:
                {
                    state.delta = value;
                    break;
                }
                case 2:
                {
                    // Little-endian with sign extension. For example, bytes 0x10 then 0xFF give
                    // 0xFF10 = 65296, and bit 15 is set, so the value is 65296 - 65536 = -240.
                    state.delta = (state.delta | (value << 8));
                    if( 0 != (state.delta & 32768) )
                    {
                        state.delta = (state.delta - 65536);
                    }
                    break;
                }
                case 3:
                {
                    state.sample1 = value;
                    break;
                }
                case 4:
                {
                    state.sample1 = (state.sample1 | (value << 8));
                    if( 0 != (state.sample1 & 32768) )
                    {
                        state.sample1 = (state.sample1 - 65536);
                    }
                    break;
                }
                case 5:
                {
                    state.sample2 = value;
                    break;
                }
                case 6:
                {
                    state.sample2 = (state.sample2 | (value << 8));
                    if( 0 != (state.sample2 & 32768) )
                    {
                        state.sample2 = (state.sample2 - 65536);
                    }
                    // sample2 is output before sample1.
                    out[written[ 0 ]++ + 0] = (short) state.sample2;
                    out[ written[ 0 ]++ + 0] = (short) state.sample1;
                    break;
                }
                default:
                {
                    decodeNibble( state, (value >> 4) & 15, out, written );
                    decodeNibble( state, value & 15, out, written );
                    break;
                }
            }
            sampleIndex++;
            // When sampleIndex reaches channelCount, control passes to the base class's onEnd.
            if( sampleIndex == channelCount )
                super.onEnd();
        }
        // Reports how many samples this call placed in out: two for byte 6 and two for each data
        // byte.
        outCount[ 0 ] = written[ 0 ];
    }
}
