package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * A drdynvc PDU. The header byte holds Cmd (high nibble), Sp (bits 2-3) and cbChId (bits 0-1);
 * decode reads the body after it, handle acts on the manager.
 */
public abstract class DynVcPdu
{
    public int header;

    public DynVcPdu(int header)
    {
        this.header = header;
    }

    public abstract int decode(ReceivingBuffer in, int offset, int length);

    public abstract void handle(DynamicChannelManager manager, ReceivingBuffer in, int offset) throws RdplibException, IOException, InterruptedException;
}
