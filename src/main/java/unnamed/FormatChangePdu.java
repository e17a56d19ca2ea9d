/*
 * Carries a single new-format number as message id 7, reads it as a little-endian int, and hands
 * itself to AudioInputDynVc through visit.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class FormatChangePdu extends PduElement {

    public int newFormat;

    public FormatChangePdu() {
    }

    public FormatChangePdu(int fmt) {
        newFormat = fmt;
    }

    @Override
    public final int getMessageId() {
        return 7;
    }

    @Override
    public final int encode(GrowableByteBuffer bw) {
        int pos = 4;
        bw.putIntLittleEndian(pos, newFormat);
        return pos;
    }

    @Override
    public final int parse(ReceivingBuffer r, int pos) {
        // Setting the order on the shared buffer also affects later reads from it. The int is read
        // at the absolute position pos, which then advances by four.
        r.buffer.order(ByteOrder.LITTLE_ENDIAN);
        newFormat = r.buffer.getInt(pos);
        pos += 4;
        return pos;
    }

    @Override
    public final void visit(AudioInputDynVc s) throws IOException, RdplibException, InterruptedException {
        s.onFormatChangePdu(this);
    }

    @Override
    public final String toString() {
        return "FormatChangePdu [mNewFormat=" + newFormat + "]";
    }
}
