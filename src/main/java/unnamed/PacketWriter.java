/*
 * Builds a packet that carries a connection UUID. The constructor fixes the header bytes, and
 * serialize writes the body, sets the header lengths to the body size plus 20, and writes the
 * header at the offset the body returned.
 */
package unnamed;

import java.util.UUID;

public final class PacketWriter {
  public final int serialize( GrowableByteBuffer out) {
    int offset=0;
    offset=body.write(out,offset);
    header.primaryLength=offset+20;
    header.attributeLength=0;
    header.trailerLength=1;
    return header.writeTo(out,offset);
  }

  private ConnectionIdCommand body;

  private RtsHeader header=new RtsHeader();

  PacketWriter( UUID uuid) {
    super();
    header.headerByte0=5;
    header.headerByte1=0;
    header.headerByte2=20;
    header.headerByte3=3;
    header.secondaryLength=0;
    header.dataLength=0;
    body = new ConnectionIdCommand();
    body.connectionId.uuid = uuid;
  }
}
