package unnamed;

/**
 * A type that reports its encoded size and can read and write itself.
 */
public interface WireCodec {
   int computeSize(final GraphicsRenderer renderer);

   int readFrom(final ReceivingBuffer buffer, final int offset);

   int writeTo(final GrowableByteBuffer buffer);
}
