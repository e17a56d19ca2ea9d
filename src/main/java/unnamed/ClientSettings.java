/*
 * Write-only codec: readFrom always throws, applyTo does nothing and returns 0, and writeTo fills
 * 22 bytes counted back from the buffer end.
 */
package unnamed;

public final class ClientSettings implements WireCodec {
  boolean enabled;
  boolean locked;
  int colorDepth;
  long sessionId;
  long clientId;

  @Override
  public final int readFrom(ReceivingBuffer in, int offset) {
    throw new RuntimeException();
  }

  @Override
  public final int applyTo(GraphicsRenderer renderer) {
    return 0;
  }

  @Override
  public final int writeTo(GrowableByteBuffer out) {
    // enabled becomes the last byte and locked the one before it. colorDepth then takes 4 bytes,
    // sessionId 8 and clientId 8, so clientId ends up first.
    out.ensureCapacity(1);
    out.buffer.put(out.buffer.capacity() - 1, (byte)(this.enabled ? 1 : 0));
    out.ensureCapacity(2);
    out.buffer.put(out.buffer.capacity() - 2, (byte)(this.locked ? 1 : 0));
    out.putIntLittleEndian(6, this.colorDepth);
    out.putLong(14, this.sessionId);
    out.putLong(22, this.clientId);
    return 22;
  }
}
