/*
 * A 16-byte prefix followed by a body. parse reads them in that order. write fills the buffer from
 * its end, body first and then the prefix in front of it, so both methods agree on the layout.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class EncryptedBlock implements Codec {
   public byte[] body;
   public byte[] prefix;

   @Override
   public final int write(final GrowableByteBuffer buffer, int offset) {
      final byte[] bodyBytes;
      offset += (bodyBytes = this.body).length;
      buffer.ensureCapacity(offset);
      buffer.buffer.position(buffer.buffer.capacity() - offset);
      buffer.buffer.put(bodyBytes);
      final byte[] prefixBytes;
      offset += (prefixBytes = this.prefix).length;
      buffer.ensureCapacity(offset);
      buffer.buffer.position(buffer.buffer.capacity() - offset);
      buffer.buffer.put(prefixBytes);
      return offset;
   }

   @Override
   public final void parse(final ByteBuffer buffer, final int length) {
      buffer.get(this.prefix = new byte[16], 0, this.prefix.length);
      // length must be at least 16, otherwise the array size is negative and
      // NegativeArraySizeException is thrown.
      buffer.get(this.body = new byte[length - 16], 0, this.body.length);
   }
}
