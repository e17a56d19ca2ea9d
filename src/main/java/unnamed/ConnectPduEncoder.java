/*
 * Encodes an RTS PDU into a GrowableByteBuffer that fills from the end. The PDU holds one
 * connection-id command and the shared destination command.
 */
package unnamed;

import java.util.UUID;

public final class ConnectPduEncoder implements Encodable {
    private ConnectionIdCommand connectionIdCommand;

    ConnectPduEncoder(UUID connectionId) {
        this.connectionIdCommand= new ConnectionIdCommand();
        this.connectionIdCommand.connectionId.uuid = connectionId;
    }

    @Override
    public final int encodeTo(GrowableByteBuffer output) {
        // The body goes in first because the buffer fills from the end. Each write returns the
        // running length, which becomes the next write's offset.
        int contentLength = this.connectionIdCommand.write(output,0);
        contentLength =  DestinationCommand.INSTANCE.write(output, contentLength);
        RtsHeader header = new RtsHeader();
        header.headerByte0 = 5;
        header.headerByte1 = 0;
        header.headerByte2 = 20;
        header.headerByte3 = 3;
        header.secondaryLength = 0;
        header.dataLength = 0;
        // primaryLength is the body plus the 20 header bytes, and trailerLength 2 counts the two
        // commands written above.
        header.primaryLength = 0 + contentLength + 20;
        header.attributeLength = 16;
        header.trailerLength = 2;
        return header.writeTo(output, contentLength);
    }
}
