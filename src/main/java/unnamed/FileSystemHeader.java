/*
 * Reads and writes a small little-endian header of client id, flags and data length. On receipt it
 * hands itself to FileSystemVirtualChannel.validateAnnounce.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.nio.ByteOrder;

public final class FileSystemHeader extends Packet {
    public int clientId;
    public int flags;
    public int dataLength;

    @Override
    public final int size() {
        return 17219;
    }

	@Override
	public final int readFrom(ReceivingBuffer bb, int offset) {
	    // The byte order is set before each read so the two 16-bit fields and the 32-bit length
	    // are all little-endian. Masking with 0xffff keeps 0xFFFF as 65535 rather than -1, and the
	    // method consumes 8 bytes.
	    bb.buffer.order(ByteOrder.LITTLE_ENDIAN);
		clientId = bb.buffer.getShort(offset) & 0xffff;
		offset += 2;
	    bb.buffer.order(ByteOrder.LITTLE_ENDIAN);
		flags = bb.buffer.getShort(offset) & 0xffff;
		offset += 2;
		bb.buffer.order(ByteOrder.LITTLE_ENDIAN);
		dataLength = bb.buffer.getInt(offset);
		offset += 4;
	    return offset;
	}
	
	@Override
	public final int writeTo(GrowableByteBuffer bb) {
	    bb.putIntLittleEndian(4, dataLength);
		bb.putShortLittleEndian(6, flags);	
		bb.putShortLittleEndian(8, clientId);
		// Two constant shorts follow, height at 10 and width at 12; the return value is 12
		// whatever the fields hold.
		ScreenSize size = new ScreenSize();
		size.width = 17522;
		size.height = 17219;
		bb.putShortLittleEndian(10, size.height);
		bb.putShortLittleEndian(12, size.width);
		
		return 12;
	}
	
    @Override
    public final void onData(final FileSystemVirtualChannel channel, ReceivingBuffer bb, int offset) throws RdplibException {
    	FileSystemVirtualChannel.validateAnnounce(this);
    }

}
