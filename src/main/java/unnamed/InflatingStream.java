/*
 * ByteStreamReader whose buffer is filled by inflating compressed bytes read from another reader.
 * remainingInput must hold the number of compressed bytes left before fill needs input; at zero,
 * fill throws as soon as the inflater asks for more. The Inflater is created on first use and
 * kept, so stream state carries across calls.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflatingStream extends ByteStreamReader {
   private Inflater inflater;
   public int remainingInput;
   private ByteStreamReader source;

   public InflatingStream(ByteStreamReader source) {
      super(102400);
      this.source = source;
   }

   @Override
   protected final void fill(int required) throws IOException, InterruptedException {
      // Loops until at least required bytes lie before the buffer position. Each pass either
      // inflates into the space after the position and advances it, or supplies more input.
      while(true) {
         try {
            if(this.inflater == null) {
               this.inflater = new Inflater();
            }

            byte[] output = this.buffer.array();
            int offset = this.arrayOffset;
            int position = this.buffer.position();
            int inflated = this.inflater.inflate(output, position + offset, this.buffer.remaining());
            // Zero output while the inflater does not need input, such as a finished stream or no
            // room left in the buffer, is treated as an error.
            if(inflated == 0) {
               if(!this.inflater.needsInput()) {
                  throw new RuntimeException();
               }

               if(this.remainingInput <= 0) {
                  throw new RuntimeException();
               }

               // feed the inflater with the next chunk of compressed input
               int chunk = Math.min(this.chunkSize, this.remainingInput);
               // consume returns where the chunk starts in the source's backing array, and that
               // offset is handed to setInput.
               int inputOffset = this.source.consume(chunk);
               this.inflater.setInput(this.source.getArray(), inputOffset, chunk);
               this.remainingInput -= chunk;
            } else {
               ((Buffer) this.buffer).position(this.buffer.position() + inflated);
            }
         } catch (DataFormatException e) {
            // Corrupt compressed data surfaces as an IOException wrapping the DataFormatException.
            throw new IOException(e);
         }

         if(this.buffer.position() >= required) {
            return;
         }
      }
   }
}
