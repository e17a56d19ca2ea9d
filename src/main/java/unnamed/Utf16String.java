/*
 * Holds a text that decodes from and encodes to UTF-16LE with a 2-byte zero terminator, and passes
 * itself to a ClipboardAccess in visit.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Utf16String implements PduCodec {
   public String text;

   public Utf16String() {
   }

   public Utf16String(CharSequence sequence) {
      this.text = sequence.toString();
   }

   @Override
   public final int decodePdu(ReceivingBuffer data, int offset, int length) {
      // The length includes the 2-byte terminator, so a length of 2 or less gives an empty string;
      // the whole length is consumed either way.
      if (length > 2) {
         this.text = data.getUnicodeString(offset, length - 2);
      } else {
         this.text = "";
      }

      return offset + length;
   }

   @Override
   public final int encodePdu(GrowableByteBuffer buffer) {
      // Offsets count back from the writer's end, so this zero terminator sits after the text
      // placed at bytes.length + 2; for "Hi" that gives 4 text bytes and a returned size of 6.
      buffer.putShortLittleEndian(2, 0);

      byte[] bytes;
      try {
         bytes = this.text.getBytes("UTF-16LE");
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }

      int size;
      buffer.putBytes(size = bytes.length + 2, bytes);
      return size;
   }

   @Override
   public final void visit(ClipboardAccess access) {
      access.remove(this);
   }
}
