/*
 * Acts as a one-byte structure that parses nothing, and its write always throws. accept sends a
 * capability set to the clipboard channel and then the local format list.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

public final class SecurityTrailerStub extends BinaryStructure
{

    @Override
    public final int size() {
        return 1;
    }
    
    @Override
    public final int parse(ReceivingBuffer br, int off, int len) {
        // Ignore for now
        return off;
    }
    
    @Override
    public final int write(GrowableByteBuffer b) {
        throw new RuntimeException();
    }

    @Override
    public final void accept(ClipboardChannel channel, int dataLength) throws IOException, RdplibException, InterruptedException {
        // Send Clipboard capability info
        IntPairRecord cap1 = new IntPairRecord();
        cap1.firstValue = 2;
        // The bits reflect channel state, closed 0x02, awaitingReply 0x04 and negotiated 0x08, so
        // a closed, negotiated channel sends 0x0A.
        cap1.secondValue = channel.closed ? 0x02 : 0;
        cap1.secondValue |= channel.awaitingReply ? 0x04 : 0;
        cap1.secondValue |= channel.negotiated ? 0x08 : 0;
        ClipboardCapabilitySet cap = new ClipboardCapabilitySet();
        cap.capabilities = new Capability[1];
        cap.capabilities[0] = cap1;
        channel.sendPdu(cap, 0);
        
        // Send the copied formats list (the clipboard contents)
        FormatListPduHandler ack = new FormatListPduHandler();
        // Reading the formats, sending them and setting ready all happen under channel.lock, so
        // another holder of that lock never sees ready true before the list is sent.
        synchronized(channel.lock) {
            ack.formats = channel.getLocalFormats();
            channel.sendPdu(ack, 0);
            channel.ready = true;
        }
    }
    
    
}
