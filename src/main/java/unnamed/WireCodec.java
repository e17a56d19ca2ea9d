package unnamed;

/**
 * A record that reads and writes itself; applyTo hands it to a file handle and returns the NTSTATUS.
 */
public interface WireCodec {
   int applyTo(final GraphicsRenderer renderer);

   int readFrom(final ReceivingBuffer buffer, final int offset);

   int writeTo(final GrowableByteBuffer buffer);
}
