/*
 * Decodes GSM audio in 65-byte frames, each giving 320 PCM samples, and forwards the samples to an
 * AudioTrackSink. write accepts arbitrary byte runs: it first completes a partial frame kept in
 * frameBuffer, then decodes all whole frames straight from the input, then keeps any tail for the
 * next call. available reports the sample rate given at construction.
 */
package unnamed;

import com.fenreto.rdplib.gsm.GsmCodec;

public final class GsmAudioSink implements AudioOutput
{
    private final AudioTrackSink output;
    private final GsmCodec codec;
    private final int sampleRate;
    private short[] pcmBuffer;
    private byte[] frameBuffer = new byte[ 65 ];
    /**
     * Bytes of an incomplete frame carried over between write calls, from 0 up to 65.
     */
    private int frameFill;

    public GsmAudioSink( AudioTrackSink sink, int rate )
    {
        output = sink;
        codec = new GsmCodec();
        sampleRate = rate;
    }
    @Override
    public final void open()
    {
        output.open();
    }
    @Override
    public final void close()
    {
        output.close();
    }
    @Override
    public final void write( byte[] data, int offset, int length )
    {
        int consumed = 0;
        // Topping up runs when a partial frame is pending or the input is shorter than one frame.
        // For example, 30 bytes with nothing pending are all copied here and nothing is decoded.
        if( (length < 65) || ((frameFill > 0)) )
        {
            int count = Math.min( length, frameBuffer.length - frameFill );
            System.arraycopy( data, offset, frameBuffer, frameFill, count );
            consumed = (consumed + count);
            frameFill = (frameFill + count);
        }
        if( frameFill >= frameBuffer.length )
        {
            // The PCM buffer only ever grows and is reused across calls.
            if( (pcmBuffer == null) || (pcmBuffer.length < 320) )
                pcmBuffer = new short[ 320 ];
            // A decode failure is only logged. The buffer contents are still passed to the output.
            if( codec.decode( codec.nativeHandle, 1, frameBuffer, 0, pcmBuffer, 0) != 0 )
            {
                System.err.println( "GsmAudioDevice.write(): decoding operattion failed" );
            }
            output.write( pcmBuffer, 320 );
            frameFill = 0;
        }
        // For example, 150 bytes with nothing pending give 2 frames (640 samples) decoded in
        // place, and the last 20 bytes are kept. A following 100-byte call then completes that
        // frame with 45 bytes and keeps the remaining 55.
        int frames = (length - consumed) / 65;
        if( frames > 0 )
        {
            int samples = frames * 320;
            if( (pcmBuffer == null) || (pcmBuffer.length < samples) )
                pcmBuffer = new short[ samples ];
            if( codec.decode( codec.nativeHandle, frames, data, offset + consumed, pcmBuffer, 0) != 0 )
            {
                System.err.println( "GsmAudioDevice.write(): decoding operattion failed" );
            }
            output.write( pcmBuffer, samples );
            consumed = (consumed + (frames * 65));
        }
        // The tail is always shorter than a frame here, so it fits after frameFill.
        if( consumed < length )
        {
            int remaining = length - consumed;
            System.arraycopy( data, offset + consumed, frameBuffer, frameFill, remaining );
            frameFill = (frameFill + remaining);
        }
    }
    @Override
    public final void write( short[] samples, int count )
    {
        throw new RuntimeException();
    }
    @Override
    public final int available()
    {
        return sampleRate;
    }
}
