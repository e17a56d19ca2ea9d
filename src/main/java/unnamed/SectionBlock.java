/*
 * Writes a header GuidFlags plus a list of sub-item GuidFlags, by default one fixed entry, into an
 * RpcBuffer after a short aligned prefix.
 */
package unnamed;

import java.nio.Buffer;
import java.util.UUID;

public final class SectionBlock {
    private int flags = 0;
    private GuidFlags header;
    private GuidFlags[] subItems;

    public SectionBlock(GuidFlags data) {
        this.header = data;
        this.subItems = new GuidFlags[] { new GuidFlags(UUID.fromString("8a885d04-1ceb-11c9-9fe8-08002b104860"), 2, 0) }; // well-known DCE send as NDR
    }

    public final void write(RpcBuffer buffer) {
	    // align stream if needed
    	final int position = buffer.buffer.position();
    	// Pads to a 2-byte boundary: position 7 gives misalignment 1 and moves to 8, while even
    	// positions stay.
    	final int misalignment = position % 2;
	    if (misalignment > 0)
	   		((Buffer) buffer.buffer).position(position + 2 - misalignment);

	    buffer.ensureCapacity(Short.SIZE/8);
	    // The prefix is a zero short, the sub-item count byte and the flags byte, which stays 0.
	    // Only the low byte of the count is kept, so counts over 255 wrap.
	    buffer.buffer.putShort((short)0);
	    
	    {
	    	int count = subItems.length;
	    	buffer.ensureCapacity(1);
	    	buffer.buffer.put((byte)(count & 0xff));
	    }
	    
	    {
	    	buffer.ensureCapacity(1);
	    	buffer.buffer.put((byte)(flags & 0xff));
	    }

	     header.write(buffer);
	     for (GuidFlags item : subItems) {
	        item.write(buffer);
	     }
    }
}
