/*
 * Reads a length-prefixed Unicode string and hands itself to a renderer's rename call; writeTo
 * always throws.
 */
package unnamed;

import java.nio.ByteOrder;

/**
 * A block containing a <code>String</code>
 */
public final class StringFieldBlock implements WireCodec {
  String value;

  @Override
  public int writeTo(GrowableByteBuffer writer) {
    throw new RuntimeException();
  }

  @Override
  public int readFrom(ReceivingBuffer reader, int offset) {
    int tmpNumBytes;
    // Skips two bytes, then reads a signed 32-bit byte count; a zero or negative count yields an
    // empty string and no further bytes.
    offset += 2;
    reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
    tmpNumBytes = reader.buffer.getInt(offset);
    offset += 4;

    if (tmpNumBytes > 0) {
      value = reader.getUnicodeString(offset, tmpNumBytes);
      offset += tmpNumBytes;
    } else
      value = "";
    return offset;
  }

  @Override
  public int applyTo(GraphicsRenderer adt) {
    return adt.rename(this);
  }
}
