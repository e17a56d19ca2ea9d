/*
 * Incoming RPC PDU of type 12 built from a parsed RpcHeader. encrypt reads two 16-bit ports
 * aligned to 2 bytes and a 32-bit sequence aligned to 4. It then reads a StringField and, after
 * another 4-byte alignment, a ChannelList. decrypt copies header.allocHint body bytes into data,
 * and handleRequest passes this PDU to connection.bind. The other overrides throw
 * RuntimeException.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.nio.BufferUnderflowException;

public final class ReadBlock extends RpcPdu {
   ChannelList trailer2;
   private StringField controlHeader;
   byte[] data;
   int destPort;
   private int sequence;
   int sourcePort;

   public ReadBlock(final RpcHeader header) {
      super(header);
   }

   @Override
   final int getPduType() {
      return 12;
   }

   @Override
   public final void encode(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   final void encrypt(final RpcBuffer buffer) {
      int position;
      int remainder;
      int aligned;
      // Skips one byte when the position is odd, for example 7 - 1 + 2 = 8. Reads use whatever
      // byte order the buffer already has.
      if((aligned = (remainder = (position = buffer.buffer.position()) % 2) > 0?position - remainder + 2:position) > 0) {
         buffer.buffer.position(aligned);
      }

      // Masked to an unsigned value, 0 to 65535.
      this.sourcePort = buffer.buffer.getShort() & '\uffff';
      if((aligned = (remainder = (position = buffer.buffer.position()) % 2) > 0?position - remainder + 2:position) > 0) {
         buffer.buffer.position(aligned);
      }

      this.destPort = buffer.buffer.getShort() & '\uffff';
      if((aligned = (remainder = (position = buffer.buffer.position()) % 4) > 0?position - remainder + 4:position) > 0) {
         buffer.buffer.position(aligned);
      }

      this.sequence = buffer.buffer.getInt();
      (this.controlHeader = new StringField()).read(buffer);
      if((aligned = (remainder = (position = buffer.buffer.position()) % 4) > 0?position - remainder + 4:position) > 0) {
         buffer.buffer.position(aligned);
      }

      (this.trailer2 = new ChannelList()).read(buffer);
   }

   @Override
   final void decrypt(final RpcBuffer buffer) {
      final int length = this.header.allocHint;
      // Checked before allocating. An allocHint of 100 with 60 bytes remaining throws without
      // reading anything, and a negative hint never reaches new byte[].
      if(length < 0 || length > buffer.buffer.remaining()) {
         throw new BufferUnderflowException();
      }

      this.data = new byte[length];
      final byte[] target;
      buffer.buffer.get(target = this.data, 0, target.length);
   }

   @Override
   final int getPduLength() {
      throw new RuntimeException();
   }

   @Override
   final void encodeHeaderAt(final RpcBuffer buffer, final int offset) {
      throw new RuntimeException();
   }

   @Override
   final void encodeHeader(final RpcBuffer buffer) {
      throw new RuntimeException();
   }

   @Override
   public final ByteArrayBlock handleRequest(final RpcConnection connection) throws RpcException {
      // Whatever bind returns or throws goes straight to the caller.
      return connection.bind(this);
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
