/*
 * Writes 7 bytes counted from the end and returns 7. Green takes the last two bytes, red and depth
 * the shorts before them, and the constant byte 32 comes first.
 */
package unnamed;

public final class ColorInfo extends PduDecoder {
  public int depth = 0;
  public int red = 0;
  public int green = 0;

  @Override
  public final int decode(GrowableByteBuffer out) {
    out.putShortLittleEndian(2, this.green);
    out.putShortLittleEndian(4, this.red);
    out.putShortLittleEndian(6, this.depth);
    out.ensureCapacity(7);
    out.buffer.put(out.buffer.capacity() - 7, (byte)32);
    return 7;
  }
}
