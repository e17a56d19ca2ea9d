/*
 * Handshake PDU with id 3 that reads a little-endian 32-bit option code and a one-byte value, then
 * applies them to a RailChannel; it can only be read, because write throws.
 */
package unnamed;

import java.nio.ByteOrder;

public final class BoolOptionAttr extends BaseHandshakePdu
{
  private int optionCode;
  private int optionValue;

  @Override
  public final int getId()
  {
    return 3;
  }

  @Override
  public final int read(ReceivingBuffer source, int offset)
  {
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.optionCode = source.buffer.getInt(offset);
    int i = offset + 4;
    this.optionValue = (0xFF & source.buffer.get(i));
    return i + 1;
  }

  @Override
  public final int write(GrowableByteBuffer target)
  {
    throw new RuntimeException();
  }

  @Override
  public final void handle(RailChannel channel)
  {
    // Option 17 sets both enabled and ready, 119 sets only ready, and other codes change nothing.
    switch (this.optionCode)
    {
    case 17:
      channel.enabled = this.optionValue != 0;
      // falls through: option 17 also sets ready
    case 119:
      channel.ready = this.optionValue != 0;
      break;
    default:
      break;
    }
  }
}
