/*
 * Writes a one-byte section count, three skipped bytes, then each SectionBlock in order.
 */
package unnamed;

import java.nio.Buffer;

public final class SectionTable implements RpcCodec {
    SectionBlock[] sections;

    @Override
    public final void write(RpcBuffer buffer) {
	    {
	    	int count = sections.length;
	    	buffer.ensureCapacity(1);
	    	// Only the low byte of the count is kept, so 256 sections write 0.
	    	buffer.buffer.put((byte)(count & 0xff));
	    }	
	    // skip 3 bytes
	    {
	    	// Capacity is reserved before the position jump so the skipped bytes exist in the
	    	// buffer.
	    	buffer.ensureCapacity(3);
	    	((Buffer) buffer.buffer).position(buffer.buffer.position() + 3);
	    }
	    
	    for (SectionBlock section : sections) {
	    	section.write(buffer);
	    }
    }

    @Override
    public final void read(RpcBuffer buffer) {
    	throw new RuntimeException();
    }
}
