/*
 * Receives complete messages on a virtual channel, reads a little-endian 16-bit version and then a
 * packet type, and for version 0, type 0 calls the keyboard listener through ProtocolV0Handler.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class ControlVirtualChannel extends VirtualChannel
{
  public interface ChannelListener
  {
    public void onEvent();
  }

  public ControlVirtualChannel(final RdpLayer pRdpLayer,
                               final CompressionDecoder pDecoder, final HardKeyboardListener pCallbacks)
  {
    super(pRdpLayer, pDecoder);

    this.callbacks = pCallbacks;
  }

  @Override
  public final String getName()
  {
    return "XTRALOG";
  }

  @Override
  public final int getId()
  {
    // Sets bits 31, 30 and 23, which gives 0xC0800000, a negative int.
    return 1 << 31 | 1 << 30 | 0x00800000;
  }

  @Override
  protected final void processFullMessage(final ReceivingBuffer receivingBuffer,
                                 final int startPosition, final int totalLength)
  {
    int offset = startPosition;

    receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
    // Masking turns the signed short into 0 to 65535, so 0xFFFF reads as 65535, not -1.
    final int version = receivingBuffer.buffer.getShort(offset) & 0xffff;

    offset += 2;

    // Other versions are logged and dropped; only an unknown packet type throws.
    if (0 != version) {
      System.err
        .println("ControlVirtualChannel: Received a message with unsupported protocol version:"
                 + version);

      return;
    }

    receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);

    final int packetType = receivingBuffer.buffer.getShort(offset) & 0xffff;

    final PacketHandler handler;

    switch (packetType) {
      case 0:
        handler = new ProtocolV0Handler();

        break;
      default:
        throw new RuntimeException();
    }

    handler.handle(this);
  }

  /**
   * Set once in the constructor and called by ProtocolV0Handler.
   */
  final HardKeyboardListener callbacks;
}
