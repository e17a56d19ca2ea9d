/*
 * Reads two unsigned little-endian 16-bit values, width then height, and returns the offset just
 * past them, offset plus 4.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ScreenSize {
  public int width;
  public int height;

  public final int readFrom(ReceivingBuffer in, int offset) {
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.width = in.buffer.getShort(offset) & '\uffff';
    offset += 2;
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.height = in.buffer.getShort(offset) & '\uffff';
    return offset + 2;
  }
}
