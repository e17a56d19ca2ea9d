/*
 * Writes a fixed header into a writer that fills from the end. Each value goes at capacity minus
 * offset, so offsets count back from the end and the header lands in front of the start bytes
 * already placed there.
 */
package unnamed;

public final class PduHeader {
   public int field0 = 0;
   public int field1 = 0;
   public int field2 = 0;
   public int field3 = 0;
   public int field4 = 0;
   public int field5 = 0;

   public final int writeTo(GrowableByteBuffer writer, int start, int length) {
      int offset = start + 2;
      writer.putShortLittleEndian(offset, this.field5);
      offset += 1;
      int value = this.field4;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      offset += 1;
      value = this.field3;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      offset += 2;
      // The value is offset - start + length - 2, which at this point is length + 4; with a length
      // of 20 it writes 24.
      writer.putShortLittleEndian(offset, offset - start + length - 2);
      offset += 1;
      value = this.field1;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      offset += 1 + 4;
      writer.putIntLittleEndian(offset, this.field0);
      return offset;
   }
}
