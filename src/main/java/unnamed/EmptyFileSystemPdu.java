/*
 * A file system capability with no body: decode reads nothing, process does nothing, and encode
 * writes only an envelope header of type 2, version 1 and length 8.
 */
package unnamed;

import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

public final class EmptyFileSystemPdu extends CapabilitySet {

    @Override
    public final int decode(ReceivingBuffer buffer, int pos) {
        return pos;
    }

    @Override
    public final int encode(GrowableByteBuffer dataBuffer, int pos) {
        int startPos = pos;
        CapabilityEnvelope envelope = new CapabilityEnvelope();

        envelope.type = 2;
        envelope.version = 1;

        // The envelope length covers only its 8-byte header
        pos += 8;
        int endPos = pos;

        pos = startPos;
        envelope.length = (endPos - pos);
        // Returns the end position that the envelope write reports.
        return envelope.write(dataBuffer, pos);
    }

    @Override
    public final void process(FileSystemVirtualChannel fsChannel) {
        // Nothing to do
    }
}
