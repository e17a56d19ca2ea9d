/*
 * Bundles the parts of an RTS PDU that asks for a replacement OUT channel: a header and three
 * connection-id commands plus a receive-window value. The constructor fills every value except the
 * header's length, flags and command-count fields. The caller writes each part and sets those
 * fields.
 */
package unnamed;

import java.util.UUID;

public final class ChannelSetup {
    RtsHeader header;
    ConnectionIdCommand primaryContext;
    IntRecord2 receiveWindow;
    ConnectionIdCommand secondaryContext;
    ConnectionIdCommand tertiaryContext;

    ChannelSetup(UUID clientUuid, UUID inConnId, UUID outConnId) {
        this.header = new RtsHeader();
        this.header.headerByte0 = 5;
        this.header.headerByte1 = 0;
        // Type 20 in byte 2 is the value that RpcOutChannel.receiveLoop treats as an RTS PDU and
        // hands to the transport.
        this.header.headerByte2 = 20;
        this.header.headerByte3 = 3;
        this.header.secondaryLength = 0;
        this.header.dataLength = 0;
        this.primaryContext = new ConnectionIdCommand();
        this.primaryContext.connectionId.uuid = clientUuid;
        this.secondaryContext = new ConnectionIdCommand();
        this.secondaryContext.connectionId.uuid = inConnId;
        this.tertiaryContext = new ConnectionIdCommand();
        this.tertiaryContext.connectionId.uuid = outConnId;
        this.receiveWindow = new IntRecord2();
        this.receiveWindow.value = 32768;
    }
}
