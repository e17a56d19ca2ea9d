/*
 * Converts byte frames into 16-bit samples before they reach the audio sink. Each byte write goes
 * through frameCallback, which fills a reused short buffer and reports a sample count, and only a
 * positive count is forwarded to the sink. close shuts the sink before signalling onEnd to the
 * callback.
 */
package unnamed;

public final class AudioSinkWithFormat implements AudioOutput
{
    private final AudioTrackSink sink;

    private short[] buffer;
    private final FrameCallback frameCallback;
    /**
     * Fixed value handed in by the constructor and returned as is by available().
     */
    private final int available;

    public AudioSinkWithFormat(final FrameCallback frameCallback, final AudioTrackSink sink, final int available)
    {
        this.frameCallback = frameCallback;
        this.sink = sink;
        this.available = available;
    }

    @Override
    public final void open()
    {
        this.sink.open();
    }

    @Override
    public final void write(final byte[] frame, final int offset, final int frameSize)
    {
        // Grows only when too small, so a 512-byte frame allocates 1024 shorts and a later
        // 256-byte frame reuses them.
        if (this.buffer == null || frameSize * 2 > this.buffer.length)
        {
            this.buffer = new short[frameSize * 2];
        }

        // One-element array the callback writes its produced sample count into.
        final int[] frameLength = new int[1];

        this.frameCallback.onFrame(frame, offset, frameSize, this.buffer, frameLength);

        if (frameLength[0] > 0)
        {
            this.sink.write(this.buffer, frameLength[0]);
        }
    }

    @Override
    public final void close()
    {
        this.sink.close();
        this.frameCallback.onEnd();
    }

    @Override
    public final void write(final short[] frame, final int frameSize)
    {
        // Short-sample input is not accepted here; every call throws.
        throw new RuntimeException();
    }

    @Override
    public final int available()
    {
        return this.available;
    }
}
