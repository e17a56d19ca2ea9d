/*
 * Padding writer that puts value with putIntLittleEndian(5, …) and reports 5 bytes written.
 */
package unnamed;

public final class IntFieldPdu extends ZeroPadding2
{
  public int value;

  @Override
  public final int writePadding(GrowableByteBuffer target)
  {
    target.putIntLittleEndian(5, this.value);
    return 5;
  }
}
