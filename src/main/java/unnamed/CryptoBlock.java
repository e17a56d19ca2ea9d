/*
 * Outgoing RPC PDU of type 11 built from a payload, a section array, a type and flags.
 * encodeHeader writes type and flags as 16-bit values, each aligned to 2 bytes, then a zero word
 * aligned to 4, then the section table. encodeHeaderAt appends the payload, whose length alone is
 * reported as the PDU length. The remaining overrides throw RuntimeException.
 */
package unnamed;

public final class CryptoBlock extends RpcPdu {
   private SectionTable cryptoSet;
   private int flags;
   private byte[] payload;
   private int reserved = 0;
   private int type;

   CryptoBlock(final int first, final int second, final byte[] payload, final SectionBlock[] sections, final int type, final int flags) {
      super(first, second);
      this.payload = payload;
      this.cryptoSet = new SectionTable();
      this.cryptoSet.sections = sections;
      this.type = type;
      this.flags = flags;
      this.header.packetFlags = 19;
   }

   @Override
   final int getPduType() {
      return 11;
   }

   @Override
   final int getPduLength() {
      return this.payload.length;
   }

   @Override
   public final void encodeHeader(final RpcBuffer buffer) {
      final int typeValue = this.type;

      int position;
      int remainder;
      int aligned;
      // An odd position is rounded up to the next even one, for example 5 - 1 + 2 = 6, and the
      // skipped byte is left unwritten.
      if((aligned = (remainder = (position = buffer.buffer.position()) % 2) > 0?position - remainder + 2:position) > 0) {
         buffer.buffer.position(aligned);
      }

      buffer.ensureCapacity(2);
      // The cast keeps only the low 16 bits of type; flags below is cut down the same way.
      buffer.buffer.putShort((short)typeValue);
      final int flagsValue = this.flags;

      if(((aligned = (remainder = (position = buffer.buffer.position()) % 2) > 0?position - remainder + 2:position) > 0)) {
         buffer.buffer.position(aligned);
      }

      buffer.ensureCapacity(2);
      buffer.buffer.putShort((short)flagsValue);

      // Same rounding to a multiple of 4, for example position 6 becomes 6 - 2 + 4 = 8.
      if((aligned = (remainder = (position = buffer.buffer.position()) % 4) > 0?position - remainder + 4:position) > 0) {
         buffer.buffer.position(aligned);
      }

      buffer.ensureCapacity(4);
      buffer.buffer.putInt(0);
      // The section table follows the zero word directly.
      this.cryptoSet.write(buffer);
   }

   @Override
   final void encodeHeaderAt(final RpcBuffer buffer, final int offset) {
      final byte[] payloadBytes;
      // offset is ignored; the payload goes wherever encodeHeader left the position.
      buffer.ensureCapacity((payloadBytes = this.payload).length);
      buffer.buffer.put(payloadBytes);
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
