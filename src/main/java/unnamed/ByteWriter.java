/*
 * Little-endian writer that fills a heap buffer, 128 bytes at first, from its end toward its
 * start. Each put method passes its offset to ensureCapacity, then writes the value so it starts
 * at capacity minus offset. For example, putInt at offset 4 fills the last four bytes.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteWriter {
   /**
    * Replaced by a larger buffer whenever ensureCapacity grows it, so callers must read this field
    * again after any put.
    */
   volatile ByteBuffer buffer;

   ByteWriter() {
      this.buffer = null;
      this.buffer = ByteBuffer.allocate(128);
   }

   public final void putShort(int offset, int value) {
      this.ensureCapacity(offset);
      this.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.buffer.putShort(this.buffer.capacity() - offset, (short)value);
   }

   public final void putInt(int offset, int value) {
      this.ensureCapacity(offset);
      this.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.buffer.putInt(this.buffer.capacity() - offset, value);
   }

   public final void putLong(int offset, long value) {
      this.ensureCapacity(offset);
      this.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.buffer.putLong(this.buffer.capacity() - offset, value);
   }

   // Data is kept at the end of the buffer, so the old contents move to the tail of the new one.
   final void ensureCapacity(int required) {
      if(this.buffer.capacity() < required) {
         int capacity;
         // Doubles from the current size until the request fits, e.g. capacity 128 and required
         // 300 go 128, 256, 512.
         for(capacity = this.buffer.capacity(); capacity < required; capacity *= 2) {
            ;
         }

         // Rounds up to a multiple of 128; 512 stays 512.
         capacity = (capacity + 128 - 1) / 128 * 128;
         ByteBuffer grown = ByteBuffer.allocate(capacity);
         ((Buffer) grown).position(grown.capacity() - this.buffer.capacity());
         // The new buffer's position was set to the size difference, 512 minus 128 gives 384, so
         // the old bytes fill 384 to 511.
         grown.put(this.buffer.array(), 0, this.buffer.capacity());
         this.buffer = grown;
      }

   }
}
