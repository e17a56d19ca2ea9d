/*
 * Decompresses data by sending each call to one of three decoders chosen by the level argument.
 * Each decoder is built through the injected factory on first use and then reused. Levels 0 and 1
 * share one decoder, which still receives the level, while levels 2 and 3 each have their own.
 * close releases only the decoders that were created.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.compression.NativeRdp61BcDecoder;

public final class CompressionDecoder {
   private LevelDecoder level01Decoder;
   private Decoder level2Decoder;
   private NativeRdp61BcDecoder level3Decoder;
   private int compressionLevel = 3;
   private final DecoderFactory factory;

   public CompressionDecoder(DecoderFactory factory) {
      this.factory = factory;
   }

   public final void close() {
      if (this.level01Decoder != null) {
         this.level01Decoder.close();
      }

      if (this.level2Decoder != null) {
         this.level2Decoder.close();
      }

      if (this.level3Decoder != null) {
         this.level3Decoder.close();
      }

   }

   /**
    * Any level other than 0 to 3 throws a RuntimeException before any decoder is made. The offset
    * and length arrays are passed untouched to the chosen decoder, and its result is returned as
    * it is.
    */
   public final byte[] decompress(byte[] data, int offset, int length, int level, boolean flushed, int[] outOffset, int[] outLength) throws RdplibException {
      switch(level) {
      case 0:
      case 1:
         // Created lazily, so later calls at level 0 or 1 reuse this same instance.
         if (this.level01Decoder == null) {
            this.level01Decoder = this.factory.createMppc64Decoder();
         }

         return this.level01Decoder.decompress(data, offset, length, level, flushed, outOffset, outLength);
      case 2:
         if (this.level2Decoder == null) {
            this.level2Decoder = this.factory.createRdp60Decoder();
         }

         return this.level2Decoder.decompress(data, offset, length, flushed, outOffset, outLength);
      case 3:
         if (this.level3Decoder == null) {
            this.level3Decoder = this.factory.createRdp61Decoder();
         }

         return this.level3Decoder.decompress(data, offset, length, flushed, outOffset, outLength);
      default:
         throw new RuntimeException("Unsupported compression level");
      }
   }

   public interface LevelDecoder {
      void close();

      byte[] decompress(byte[] data, int offset, int length, int level, boolean flushed, int[] outOffset, int[] outLength) throws RdplibException;
   }

   public interface Decoder {
      void close();

      byte[] decompress(byte[] data, int offset, int length, boolean flushed, int[] outOffset, int[] outLength);
   }

   public interface DecoderFactory {
      LevelDecoder createMppc64Decoder();

      Decoder createRdp60Decoder();

      NativeRdp61BcDecoder createRdp61Decoder();
   }
}
