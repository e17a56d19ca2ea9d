/*
 * Package-private byte sink whose three write methods have empty bodies, so any data written is
 * dropped; it holds the given TsgProvider.
 */
package unnamed;

final class NullDataSink implements ByteSink2
{
  private TsgProvider provider;

  NullDataSink(TsgProvider provider)
  {
    this.provider = provider;
  }

  @Override
  public final void writeInt(int value)
  {
  }

  @Override
  public final void writeBytes(byte[] bytes)
  {
  }

  @Override
  public final void writeBytesPrefixed(byte[] bytes, int length)
  {
  }
}
