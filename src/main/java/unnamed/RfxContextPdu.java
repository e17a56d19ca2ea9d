/*
 * Context message of the RFX stream: readExtra pulls the tile size and a packed property word from
 * the receive buffer, and process checks the ids and decoded values, throwing RdplibException on
 * the first mismatch.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class RfxContextPdu extends PairedByteBlock {
    
    private int flags;
    private int tileSize;
    private int transformType;
    
    @Override
    protected final void readExtra(final ReceivingBuffer receivingBuffer, final int[] array) {
        // array[0] is a cursor shared with the caller. Starting at p, the method skips one byte,
        // reads the unsigned tile size at p + 1 and the property word at p + 3, and leaves the
        // cursor at p + 5.
        final int[] array2 = array;
        final int n = 0;
        ++array2[n];
        final int n2 = array2[n];
        receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.tileSize = (receivingBuffer.buffer.getShort(n2) & 0xFFFF);
        final int[] array3 = array;
        final int n3 = 0;
        array3[n3] += 2;
        final int n4 = array[n3];
        receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int n5 = receivingBuffer.buffer.getShort(n4) & 0xFFFF;
        final int[] array4 = array;
        final int n6 = 0;
        array4[n6] += 2;
        // Low 3 bits hold the flags; the transform type sits in the 4 bits above the next 2.
        this.flags = n5 & 0x7;
        // For example, a word of 0x0021 gives flags 1 and transform type 1, which passes process.
        this.transformType = n5 >>> 3 >>> 2 & 0xF;
    }
    
    @Override
    public final void process(final RemoteFxLayer remoteFxLayer) throws RdplibException {
        // Checks run in order, so the message names the first field that fails; an accepted
        // message has codec id 1, channel id 255, tile size 64, transform type 1 and bit 0x2 of
        // the flags clear.
        if (this.first != 1) {
            throw new RdplibException("TS_RFX_CONTEXT message has incorrect codecID=" + this.first);
        }
        if (this.second != 255) {
            throw new RdplibException("TS_RFX_CONTEXT message has incorrect channelId=" + this.second);
        }
        if (this.tileSize != 64) {
            throw new RdplibException("TS_RFX_CONTEXT message has incorrect tileSize=" + this.tileSize);
        }
        if (this.transformType != 1) {
            throw new RdplibException("TS_RFX_CONTEXT message has incorrect xft=" + this.transformType);
        }
        if (0x0 != (this.flags & 0x2)) {
            throw new RdplibException("TS_RFX_CONTEXT message has incorrect flags=" + this.flags);
        }
    }
}
