/*
 * Reads and writes a fixed RTS header. The header holds four single bytes, then a data
 * representation label that must equal RtsVersionHeader.DEFAULT, then two 2-byte lengths, a 4-byte
 * length and two more 2-byte lengths. readFrom takes the fields from a stream in that order and
 * rejects any other label. writeTo emits them in reverse, because the writer places each value at
 * capacity minus offset, so the bytes end up in the same front-to-back order that readFrom
 * expects.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.io.InputStream;

public final class RtsHeader {
   int headerByte3;
   int headerByte2;
   int headerByte1;
   int trailerLength;
   int attributeLength;
   int dataLength;
   int secondaryLength;
   int headerByte0;
   int primaryLength;

   /**
    * Offsets grow toward the buffer's start, so the trailer length, written first, ends up last.
    * The returned offset is the position of headerByte0, the first header byte. Example: from
    * offset 0 the five lengths end at offset 12, and the label is written from there.
    */
   public final int writeTo(GrowableByteBuffer writer, int offset) {
      offset += 2;
      writer.putShort(offset, this.trailerLength);
      offset += 2;
      writer.putShort(offset, this.attributeLength);
      offset += 4;
      writer.putInt(offset, this.dataLength);
      offset += 2;
      writer.putShort(offset, this.secondaryLength);
      offset += 2;
      writer.putShort(offset, this.primaryLength);
      offset = RtsVersionHeader.DEFAULT.write(writer, offset) + 1;
      int value = this.headerByte3;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      ++offset;
      value = this.headerByte2;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      ++offset;
      value = this.headerByte1;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      ++offset;
      value = this.headerByte0;
      writer.ensureCapacity(offset);
      writer.buffer.put(writer.buffer.capacity() - offset, (byte)value);
      return offset;
   }

   public final void readFrom(InputStream stream) throws IOException {
      this.headerByte0 = (int)BcDecoderFactory.readLittleEndian(stream, 1);
      this.headerByte1 = (int)BcDecoderFactory.readLittleEndian(stream, 1);
      this.headerByte2 = (int)BcDecoderFactory.readLittleEndian(stream, 1);
      this.headerByte3 = (int)BcDecoderFactory.readLittleEndian(stream, 1);
      RtsVersionHeader formatLabel = new RtsVersionHeader();
      formatLabel.read(stream);
      // All three label parts are compared. A mismatch throws RpcException before any length field
      // is read, so those fields keep their earlier values.
      if (formatLabel.majorVersion != RtsVersionHeader.DEFAULT.majorVersion || formatLabel.minorVersion != RtsVersionHeader.DEFAULT.minorVersion || formatLabel.flags != RtsVersionHeader.DEFAULT.flags) {
         throw new RpcException("Unexpected values in data representation format label in RTS header");
      } else {
         this.primaryLength = (int)BcDecoderFactory.readLittleEndian(stream, 2);
         this.secondaryLength = (int)BcDecoderFactory.readLittleEndian(stream, 2);
         this.dataLength = (int)BcDecoderFactory.readLittleEndian(stream, 4);
         this.attributeLength = (int)BcDecoderFactory.readLittleEndian(stream, 2);
         this.trailerLength = (int)BcDecoderFactory.readLittleEndian(stream, 2);
      }
   }
}
