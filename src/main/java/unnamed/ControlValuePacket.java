/*
 * Message type 6 of the control channel, carrying two ints. read takes flagsA and then flagsB as
 * little-endian ints and returns the offset just past them, so offset 4 returns 12. write fills
 * offset + 4 and offset + 8, then passes offset + 8 on to the parent's write.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ControlValuePacket extends PduRecord {
  public int flagsA;
  public int flagsB;

  @Override
  public final int write(final GrowableByteBuffer buffer, int offset) {
    offset += 4;
    buffer.putIntLittleEndian(offset, flagsB);
    offset += 4;
    buffer.putIntLittleEndian(offset, flagsA);
    return super.write(buffer, offset);
  }

  @Override
  public final int read(final ReceivingBuffer buffer, int offset) {
    buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
    flagsA = buffer.buffer.getInt(offset);
    offset += 4;
    buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
    flagsB = buffer.buffer.getInt(offset);
    offset += 4;
    return offset;
  }

  @Override
  public final int getValue() {
    return 6;
  }

  @Override
  public final void dispatch(final ControlChannelHandler handler) {
    handler.onControlValue(this);
  }

}
