/*
 * A four-byte little-endian integer field: parse reads it, write emits it, and accept uses it as a
 * key into the clipboard channel's aux store and answers with a format data response.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class IntPduField extends BinaryStructure {
    
    int value;
    
    @Override
    public final int size() {
        return 4;
    }
    
    @Override
    public final int parse(final ReceivingBuffer buffer, final int n, final int n2) {
        // Switches the shared buffer to little-endian, reads at absolute offset n and returns the
        // offset just past the field, so n = 8 returns 12.
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.value = buffer.buffer.getInt(n);
        return n + 4;
    }
    
    @Override
    public final int write(final GrowableByteBuffer buffer) {
        buffer.putIntLittleEndian(4, this.value);
        return 4;
    }
    
    @Override
    public final void accept(final ClipboardChannel clipboardChannel, final int n) throws IOException, RdplibException, InterruptedException {
        // The handler carries the item found for this value; the status sent is 1 when an item
        // exists and 2 when getItem returns null.
        final FormatDataResponseHandler formatDataResponseHandler = new FormatDataResponseHandler();
        formatDataResponseHandler.delegate = clipboardChannel.aux.getItem(this.value);
        final boolean b = formatDataResponseHandler.delegate != null;
        clipboardChannel.sendPdu(formatDataResponseHandler, b ? 1 : 2);
    }
}
