package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * A RemoteApp (rail) PDU. RailChannel writes and reads the TS_RAIL_PDU_HEADER (orderType,
 * orderLength); the subclass gives its orderType and reads, writes and handles the body.
 */
public abstract class BaseHandshakePdu {

    public abstract int getId();

    public abstract int read(ReceivingBuffer reader, int offset);

    public abstract int write(GrowableByteBuffer writer);

    public abstract void handle(RailChannel railChannel) throws RdplibException, IOException, InterruptedException;
}
