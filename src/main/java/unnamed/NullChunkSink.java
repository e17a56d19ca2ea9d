/*
 * Byte sink that discards everything, since writeInt, writeBytes and writeBytesPrefixed have empty
 * bodies; it keeps the tunnel channel it was built with.
 */
package unnamed;

public final class NullChunkSink
  implements ByteSink2
{
  private TsgProvider.TunnelChannel channel;

  public NullChunkSink(TsgProvider.TunnelChannel channel)
  {
    this.channel = channel;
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
