/*
 * Reads five little-endian 16-bit fields in order: x, y, deltaX, deltaY and flags. The rest is
 * passed to readData, whose result is returned.
 */
package unnamed;

import java.nio.ByteOrder;

public final class PointerInfo extends CursorBitmap {
  private int flags;
  private int x;
  private short y;
  private short deltaX;
  private int deltaY;

  public final int readFrom(ReceivingBuffer in, int offset) {
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.x = in.buffer.getShort(offset) & '\uffff';
    offset += 2;
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    // y and deltaX are kept as signed shorts while the other three stay unsigned. For example, the
    // value 0xFFFF reads back as 65535 from getX but -1 from getY.
    this.y = (short)(in.buffer.getShort(offset) & '\uffff');
    offset += 2;
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.deltaX = (short)(in.buffer.getShort(offset) & '\uffff');
    offset += 2;
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.deltaY = in.buffer.getShort(offset) & '\uffff';
    offset += 2;
    in.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.flags = in.buffer.getShort(offset) & '\uffff';
    return this.readData(in, offset + 2);
  }

  @Override
  public final int getX() {
    return this.x;
  }

  @Override
  public final int getY() {
    return this.y;
  }

  @Override
  public final int getDeltaX() {
    return this.deltaX;
  }

  @Override
  public final int getDeltaY() {
    return this.deltaY;
  }

  @Override
  public final int getFlags() {
    return this.flags;
  }
}
