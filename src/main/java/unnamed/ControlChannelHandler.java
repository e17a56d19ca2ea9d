/*
 * Reads and sends messages on the remote assistance "RC_CTL" channel. handle reads a 4-byte
 * little-endian type at offset and builds the matching record for types 1 to 7. The record reads
 * its body from offset + 4, and its dispatch then calls back into this handler; for
 * ControlValuePacket that call is onControlValue. sendMessage serializes a record from position 0
 * and passes it to the owning channel under this handler's name.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public abstract class ControlChannelHandler extends RemoteAssistanceChannel.ChannelHandler {
  public final RemoteAssistanceChannel channel;

  public ControlChannelHandler(final RemoteAssistanceChannel channel) {
    this.channel = channel;
  }

  @Override
  public final String getName() {
    return "RC_CTL";
  }

  @Override
  public final void handle(final ReceivingBuffer buffer, final int offset, final int length) throws RdplibException {
    final IntHolder3 messageType = new IntHolder3();
    // This sets the byte order on the shared buffer, and the order stays in force for any later
    // reader of that buffer.
    buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
    messageType.value = buffer.buffer.getInt(offset);
    final int offset2 = offset + 4;
    PduRecord message = null;
    switch (messageType.value) {
    case 1:
      message = new StringRecord();
      break;
    case 2:
      message = new IntRecord();
      break;
    case 3:
      message = new StringListBlock();
      break;
    case 7:
      message = new EmptyMessage();
      break;
    case 6:
      message = new ControlValuePacket();
      break;
    case 4:
      message = new EmptyRecord();
      break;
    case 5:
      message = new SynchronizePdu();
      break;
    // Unknown types are dropped without reading the body or reporting an error.
    default:
      return;
    }
    message.read(buffer, offset2);
    message.dispatch(this);
  }

  public final void sendMessage(final PduRecord message) {
    final GrowableByteBuffer buffer = new GrowableByteBuffer(128);
    final int length = message.write(buffer, 0);
    channel.sendMessage(getName(), buffer, length, length + 0);
  }

  public abstract void onControlValue(final ControlValuePacket message);

  public abstract boolean isReady();

  public abstract void onControlGranted();

  public abstract void onControlRevoked() throws RdplibException;

  public abstract void onIntRecord(final IntRecord intRecord) throws RdplibException;

}
