/*
 * Blob plus int checksum, written into a GrowableByteBuffer that is filled from its end, so
 * offsets count bytes from the tail.
 */
package unnamed;

public final class ChecksummedBlob {
   public int checksum;
   public byte[] data;

   public ChecksummedBlob() {
      this.checksum = 0;
      this.data = null;
   }

   public final int writeTo(final GrowableByteBuffer buffer, final int offset) {
      final byte[] dataBytes;
      final int dataEnd = offset + (dataBytes = this.data).length;
      buffer.ensureCapacity(dataEnd);
      buffer.buffer.position(buffer.buffer.capacity() - dataEnd);
      buffer.buffer.put(dataBytes);
      // The checksum is placed at tail offset dataEnd + 4, past the data; with offset 0 and 10
      // data bytes the call returns 14.
      buffer.putIntLittleEndian(4 + dataEnd, this.checksum);
      return 4 + dataEnd;
   }
}
