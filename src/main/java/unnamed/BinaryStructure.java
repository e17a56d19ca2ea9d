/*
 * Base for binary packet structures that can be sized, serialized, parsed from a given offset and
 * length, and handed to a clipboard channel with message flags.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * Defines common functions used by binary packet data structures.
 */
public abstract class BinaryStructure
{
    public abstract int size();
    
    public abstract int write(GrowableByteBuffer buffer);
    
    public abstract int parse(ReceivingBuffer buffer, final int offset, final int size);
    
    public abstract void accept(ClipboardChannel channel, final int msgFlags) throws IOException, RdplibException, InterruptedException;
}
