/*
 * Virtual channel named "rail". processFullMessage reads a 2-byte little-endian type and skips the
 * 2-byte length. It builds a PDU for types 3, 5 and 128, reads it from just after that header,
 * then lets it handle itself with this channel. Types 9, 10, 13 and 15 are dropped, and every
 * other type throws. sendPdu prefixes an outgoing PDU with the same 4-byte header and sends it.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class RailChannel extends VirtualChannel {
  boolean ready;
  boolean enabled;
  final LayerLimits owner;

  public RailChannel(RdpLayer layer, CompressionDecoder decoder, LayerLimits owner) {
    super(layer, decoder);
    this.owner = owner;
  }

  @Override
  public final String getName() {
    return "rail";
  }

  @Override
  public final int getId() {
    return -2138046464;
  }

  @Override
  protected final void processFullMessage(ReceivingBuffer in, int offset, int length) throws RdplibException, IOException, InterruptedException {
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    int pduType = in.buffer.getShort(offset) & '\uffff';
    offset += 2;
    // the PDU length field is skipped
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    in.buffer.getShort(offset);
    offset += 2;
    BaseHandshakePdu pdu;
    switch(pduType) {
    case 1:
      throw new RuntimeException();
    case 2:
      throw new RuntimeException();
    case 3:
      pdu = new BoolOptionAttr();
      break;
    case 4:
      throw new RuntimeException();
    case 5:
      pdu = new HandshakePdu();
      break;
    case 6:
      throw new RuntimeException();
    case 8:
      throw new RuntimeException();
    case 9:
    case 10:
    case 13:
    case 15:
      pdu = null;
      break;
    case 11:
      throw new RuntimeException();
    case 12:
      throw new RuntimeException();
    case 14:
      throw new RuntimeException();
    case 128:
      pdu = new RemoteAppResultPdu();
      break;
    default:
      throw new RuntimeException();
    }

    if (pdu == null) {
      return;
    }
    pdu.read(in, offset);
    pdu.handle(this);
  }

  final void sendPdu(BaseHandshakePdu pdu) throws IOException, RdplibException, InterruptedException {
    GrowableByteBuffer out = new GrowableByteBuffer(128);
    // pdu.write returns the body length counted from the end. For example, a 10-byte body gives
    // length 12, so the length field 14 sits 12 bytes from the end, just before the body.
    int length = pdu.write(out) + 2;
    out.putShortLittleEndian(length, length + 2);
    int headerEnd = length + 2;
    // The type goes 14 bytes from the end, and those 14 bytes of header plus body are sent.
    out.putShortLittleEndian(headerEnd, pdu.getId());
    this.send(out, headerEnd, headerEnd, true);
  }
}
