/*
 * Reads a RemoteFX codec-version message: a one-byte codec count followed by three skipped bytes.
 * Processing rejects the message with RdplibException unless the count is exactly 1.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class CodecVersionMessage extends GraphicsOrder {

    private int numCodecs;// 1 byte

    @Override
    protected final void parse(ReceivingBuffer buffer, int[] offsetHolder) {
        {
            int offset = offsetHolder[0];
            numCodecs = 0xff &  buffer.buffer.get(offset);
            offsetHolder[0] += 1;
        }
        offsetHolder[0] += 1;
        offsetHolder[0] += 2;
    }

    @Override
    public final void process(RemoteFxLayer r) throws RdplibException {
        if (numCodecs != 1) {
            throw new RdplibException("TS_RFX_CODEC_VERSION message has incorrect numCodecs=" + numCodecs);
        }
    }
}
