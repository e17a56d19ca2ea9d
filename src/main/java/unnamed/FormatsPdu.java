/*
 * Holds an array of RdpAudioFormat entries sent as message id 2. parse reads a count and a size
 * field and then decodes each format in turn. visit passes the result to AudioInputDynVc.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class FormatsPdu extends PduElement {

    /** List of sound formats */
    public RdpAudioFormat[] formats;

    public FormatsPdu() {
    }

    public FormatsPdu(RdpAudioFormat[] formats) {
        this.formats = formats;
    }

    @Override
    public final int getMessageId() {
        return 2;
    }

    @Override
    public final int encode(GrowableByteBuffer bw) {
        int pos = 0;

        int size_formats = 0;

        for (int i = formats.length - 1; i >= 0; --i) {
            pos = formats[i].encode(bw, pos);
        }
        pos += 4;
        int size = pos + size_formats + 4 + 1;

        bw.putIntLittleEndian(pos, size);
        pos += 4;
        bw.putIntLittleEndian(pos, formats.length);
        return pos;
    }

    @Override
    public final int parse(ReceivingBuffer r, int pos) {
        r.buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nb_formats = r.buffer.getInt(pos);
        pos += 4;
        // skip the packet size field
        pos += 4;
        // Rejects negative counts and counts above the bytes left, which keeps the array
        // allocation bounded by the buffer. Example: pos 0 becomes 8 after both fields, so with
        // limit 100 up to 92 formats pass.
        if (nb_formats < 0 || nb_formats > r.buffer.limit() - pos) {
            throw new IndexOutOfBoundsException("Invalid number of formats: " + nb_formats);
        }
        formats = new RdpAudioFormat[nb_formats];

        // Each decode returns the position after its entry, so entries are read back to back.
        for (int i = 0; i < formats.length; ++i) {
            formats[i] = new RdpAudioFormat();
            pos = formats[i].decode(r, pos);
        }
        return pos;
    }

    @Override
    public final void visit(AudioInputDynVc s) throws IOException, RdplibException, InterruptedException {
        s.onFormatsPdu(this);
    }

    @Override
    public final String toString() {
        return "FormatsPdu [mSndFormats=" + Arrays.toString(formats) + "]";
    }
}
