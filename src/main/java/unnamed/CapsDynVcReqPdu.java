/*
 * Handles a capability request PDU for the dynamic channel manager. decode reads the requested
 * version and, for version 2 only, four priority charges. handle then lowers the manager's state
 * to that version if it is smaller and sends a 4-byte reply carrying the state. handle reads the
 * fields that decode stored on this instance, so decode must run first.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class CapsDynVcReqPdu extends DynVcPdu
{
    private int priorityCharge0, priorityCharge1, priorityCharge2, priorityCharge3, version;

    public CapsDynVcReqPdu(int header)
    {
        super(header);
    }

    @Override
    public final void handle(DynamicChannelManager owner, ReceivingBuffer buffer, int bodyLength) throws IOException, RdplibException, InterruptedException
    {
        if (AppGlobals.debugEnabled)
        {
            System.out.println("DynVcManager: Received CapsDynVcReqPdu: " + this);
        }
        
        // The negotiated state only moves down: with state 3, a request for version 2 makes the
        // reply carry 2, while with state 2 a request for 3 leaves it at 2.
        if (version < owner.state)
        {
            owner.state = version;
        }
        
        GrowableByteBuffer out = new GrowableByteBuffer(128);
        
        out.putShortLittleEndian(2, owner.state);
        out.putByte(3, 0);
        out.putByte(4, 80);
        owner.send(out, 4, 4, false);
    }
    
    /** Reader & handler for PDU bodies */
    @Override
    public final int decode(ReceivingBuffer buffer, int pos, int length) {
        pos++;  // Skip the header byte
        
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        version = buffer.buffer.getShort(pos) & 0xffff;
        pos += 2;
        
        // For other versions the priority charges are not read and keep their earlier values, and
        // pos advances only past the header byte and the 2-byte version.
        if (version == 2)
        {
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            priorityCharge0 = buffer.buffer.getShort(pos) & 0xffff;
            pos += 2;
            
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            priorityCharge1 = buffer.buffer.getShort(pos) & 0xffff;
            pos += 2;
            
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            priorityCharge2 = buffer.buffer.getShort(pos) & 0xffff;
            pos += 2;
            
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            priorityCharge3 = buffer.buffer.getShort(pos) & 0xffff;
            pos += 2;
        }
        return pos;
    }

    @Override
    public final String toString() {
        return "CapsDynVcReqPdu [mPriorityCharge0=" + priorityCharge0 + ", mPriorityCharge1=" + priorityCharge1 + ", mPriorityCharge2=" + priorityCharge2 + ", mPriorityCharge3=" + priorityCharge3 + ", mVersion=" + version + ", getHeader()=" + header
                        + "]";
    }
}
