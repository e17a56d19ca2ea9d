/*
 * Encodes a PDU that carries the given connection UUID. VersionPdu2, the connection-id command and
 * DestinationCommand are written first. An RtsHeader is written after them, since its primary
 * length depends on their size.
 */
package unnamed;

import java.util.UUID;

public final class UuidSecurityHandler implements Encodable {
    private ConnectionIdCommand state = new ConnectionIdCommand();

    @Override
    public final int encodeTo(GrowableByteBuffer w)
    {
        int offset = 0;
        offset = VersionPdu2.INSTANCE.write(w, offset);
        offset = state.write(w, offset);
        offset = DestinationCommand.INSTANCE.write(w, offset);


        RtsHeader rts = new RtsHeader();
        rts.headerByte0 = 5;
        rts.headerByte1 = 0;
        rts.headerByte2 = 0x14;
        rts.headerByte3 = 3;
        rts.secondaryLength = 0;
        rts.dataLength = 0;
        // e.g. 40 bytes of preceding commands give a primary length of 60.
        rts.primaryLength = offset + 20;
        rts.attributeLength = 16;
        rts.trailerLength = 3;
        return rts.writeTo(w, offset);
    }

    UuidSecurityHandler(UUID connectionId)
    {
        state.connectionId.uuid = connectionId;
    }
}
