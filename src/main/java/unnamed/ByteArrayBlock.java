/*
 * Outgoing RPC PDU of type 16 whose body is a caller-supplied byte array. encodeHeader pads to a
 * 4-byte boundary and writes a zero word, then encodeHeaderAt appends the array, and getPduLength
 * reports the array length. Every other override throws RuntimeException.
 */
package unnamed;

public final class ByteArrayBlock extends RpcPdu {
   private byte[] data;

   ByteArrayBlock(final int first, final int second, final byte[] data) {
      super(first, second);
      this.data = data;
      // Same packet flag value as CryptoBlock.
      this.header.packetFlags = 19;
   }

   @Override
   final int getPduType() {
      return 16;
   }

   @Override
   final void encodeHeader(final RpcBuffer buffer) {
      final int position;
      // Moves forward to the next multiple of 4 without writing the skipped bytes. For example,
      // position 6 becomes 4 - 2 + 6 = 8, while 8 stays put.
      if((position = buffer.buffer.position()) % 4 > 0) {
         buffer.buffer.position(4 - position % 4 + position);
      }

      buffer.ensureCapacity(4);
      buffer.buffer.putInt(0);
   }

   @Override
   final void encodeHeaderAt(final RpcBuffer captureBuffer, final int capacity) {
      final byte[] data;
      // capacity is not used; the bytes go at the current position, right after the header word.
      captureBuffer.ensureCapacity((data = this.data).length);
      captureBuffer.buffer.put(data);
   }

   @Override
   final int getPduLength() {
      return this.data.length;
   }

   @Override
   public final void verifyAndDecode(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   public final boolean isAcceptable(final RpcConnection connection, final IndexedValue value) {
      throw new RuntimeException();
   }

   @Override
   public final ByteArrayBlock handleRequest(final RpcConnection connection) {
      throw new RuntimeException();
   }

   @Override
   public final void dispatch(final RpcConnection connection, final ByteSink2 sink) {
      throw new RuntimeException();
   }

   @Override
   final void decrypt(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   final void encrypt(final RpcBuffer buffer) {
      throw new RuntimeException();
   }
}
