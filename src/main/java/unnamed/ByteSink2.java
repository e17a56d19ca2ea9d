/*
 * Byte sink handed to dispatch that accepts raw bytes, length-prefixed bytes or an int.
 */
package unnamed;

public interface ByteSink2 {
   void writeBytes(byte[] data);

   void writeBytesPrefixed(byte[] data, int lengthBytes);

   void writeInt(final int value);
}
