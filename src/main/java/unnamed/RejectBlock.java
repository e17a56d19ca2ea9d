/*
 * Incoming RPC PDU of type 13. encrypt reads a 16-bit reject reason after 2-byte alignment, then a
 * one-byte count and that many major/minor byte pairs into ProtocolVersion entries. handleRequest
 * always throws RpcException carrying the reason. The other overrides throw RuntimeException.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

public final class RejectBlock extends RpcPdu {
   private ProtocolVersion[] entries;
   private int rejectReason;

   public RejectBlock(final RpcHeader header) {
      super(header);
   }

   @Override
   final int getPduType() {
      return 13;
   }

   @Override
   final void encrypt(final RpcBuffer buffer) {
      int position;
      int remainder;
      int aligned;
      if((aligned = (remainder = (position = buffer.buffer.position()) % 2) > 0?position - remainder + 2:position) > 0) {
         buffer.buffer.position(aligned);
      }

      this.rejectReason = buffer.buffer.getShort() & '\uffff';
      // Unsigned byte, so 0 to 255 entries; a count of 0 leaves an empty array.
      final int count = buffer.buffer.get() & 255;
      this.entries = new ProtocolVersion[count];

      // Pairs are packed with no alignment, so a count of 2 reads 4 more bytes, major then minor
      // for each entry.
      for(int i = 0; i < count; ++i) {
         this.entries[i] = new ProtocolVersion();
         final ProtocolVersion entry = this.entries[i];
         entry.major = buffer.buffer.get() & 255;
         entry.minor = buffer.buffer.get() & 255;
      }

   }

   @Override
   final void encodeHeader(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   final void decrypt(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   final void encodeHeaderAt(final RpcBuffer buffer, final int offset) {
      throw new RuntimeException();
   }

   @Override
   final int getPduLength() {
      throw new RuntimeException();
   }

   @Override
   public final ByteArrayBlock handleRequest(final RpcConnection connection) throws RpcException {
      throw new RpcException("RPC bind attempt failed, reject reason=" + this.rejectReason);
   }

   @Override
   public final boolean isAcceptable(final RpcConnection connection, final IndexedValue value) {
      throw new RuntimeException();
   }

   @Override
   public final void dispatch(final RpcConnection connection, final ByteSink2 sink) {
      throw new RuntimeException();
   }
}
