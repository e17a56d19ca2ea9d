/*
 * Encodes value with putShortLittleEndian(2, …), then writes byte -128 at capacity minus 3 and
 * reports 3 bytes.
 */
package unnamed;

public final class TerminatorPdu extends PduDecoder
{
  public int value;

  @Override
  public final int decode(GrowableByteBuffer target)
  {
    target.putShortLittleEndian(2, this.value);
    target.ensureCapacity(3);
    target.buffer.put(-3 + target.buffer.capacity(), (byte)-128);
    return 3;
  }
}
