/*
 * Reads four consecutive little-endian unsigned 16-bit values into its fields and returns the
 * offset just past them, offset + 8.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ShortQuadHeader
{
  private int first;
  private int second;
  private int third;
  private int fourth;

  public final int readFields(ReceivingBuffer source, int offset)
  {
    // Sets the byte order on the shared buffer, which stays little-endian after the call.
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    // Masking with 65535 maps the signed short to 0..65535, so bytes FF FF read as 65535, not -1.
    this.first = (65535 & source.buffer.getShort(offset));
    int i = offset + 2;
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.second = (65535 & source.buffer.getShort(i));
    int j = i + 2;
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.third = (65535 & source.buffer.getShort(j));
    int k = j + 2;
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.fourth = (65535 & source.buffer.getShort(k));
    return k + 2;
  }
}
