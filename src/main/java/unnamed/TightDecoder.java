package unnamed;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes Tight rectangles (RFB encoding 7): fill, JPEG, and basic compression with the copy,
 * palette and gradient filters over four persistent zlib streams.
 */
public final class TightDecoder {
   private final VncUpdateHandler sink;
   private final Inflater[] streams = new Inflater[4];
   private final int[] palette = new int[256];
   private final int[] offsetHolder = new int[1];
   private final byte[] rawPixel = new byte[4];
   private byte[] data;
   private int[] pixels;

   public TightDecoder(VncUpdateHandler sink) {
      this.sink = sink;
   }

   public final void decode(ByteStreamReader reader, PixelFormat pf, int x, int y, int w, int h) throws IOException, InterruptedException {
      int control = reader.readByte();

      // bits 0-3 ask for the matching zlib stream to be reset
      for(int id = 0; id < 4; ++id) {
         if((control & 1 << id) != 0 && this.streams[id] != null) {
            this.streams[id].reset();
         }
      }

      int type = control >>> 4;
      // a TPIXEL is 3 bytes (red, green, blue) for 32 bpp true colour of depth 24 with 8-bit colours
      boolean rgb = pf.trueColor && pf.bitsPerPixel == 32 && pf.depth == 24 && pf.redMax == 255 && pf.greenMax == 255 && pf.blueMax == 255;
      int pixelSize = rgb?3:pf.bytesPerPixel;
      if(type == 8) {
         // fill
         int offset = reader.consume(pixelSize);
         this.sink.fillRect(this.toColor(reader.getArray(), offset, pf, rgb), x, y, w, h);
         return;
      }

      if(type == 9) {
         // JPEG
         int length = readCompactLength(reader);
         int offset = reader.consume(length);
         this.sink.drawRaw(reader.getArray(), offset, length, x, y, w, h);
         return;
      }

      if(type > 9) {
         throw new IOException("Tight: invalid compression type " + type);
      }

      int filter = (type & 4) != 0?reader.readByte():0;
      int stream = type & 3;
      int count = w * h;
      if(this.pixels == null || this.pixels.length < count) {
         this.pixels = new int[count];
      }

      int[] out = this.pixels;
      switch(filter) {
         case 0: {
            // copy
            byte[] d = this.readData(reader, stream, count * pixelSize);
            for(int k = 0; k < count; ++k) {
               out[k] = this.toColor(d, k * pixelSize, pf, rgb);
            }
            break;
         }
         case 1: {
            // palette
            int colours = reader.readByte() + 1;
            int offset = reader.consume(colours * pixelSize);
            byte[] entries = reader.getArray();
            for(int k = 0; k < colours; ++k) {
               this.palette[k] = this.toColor(entries, offset + k * pixelSize, pf, rgb);
            }

            int rowBytes = colours == 2?w + 7 >>> 3:w;
            byte[] d = this.readData(reader, stream, rowBytes * h);
            int k = 0;
            for(int row = 0; row < h; ++row) {
               int rowStart = row * rowBytes;
               for(int column = 0; column < w; ++column) {
                  int index;
                  if(colours == 2) {
                     index = d[rowStart + (column >>> 3)] >>> 7 - (column & 7) & 1;
                  } else {
                     index = d[rowStart + column] & 255;
                  }

                  out[k++] = this.palette[index];
               }
            }
            break;
         }
         case 2: {
            // gradient: each colour is predicted from left + above - above-left, clamped to its range
            if(!pf.trueColor) {
               throw new IOException("Tight: gradient filter needs true colour");
            }

            byte[] d = this.readData(reader, stream, count * pixelSize);
            int[] shifts = rgb?new int[]{16, 8, 0}:new int[]{pf.redShift, pf.greenShift, pf.blueShift};
            int[] maxima = rgb?new int[]{255, 255, 255}:new int[]{pf.redMax, pf.greenMax, pf.blueMax};
            int[] previousRow = new int[w * 3];
            int[] currentRow = new int[w * 3];
            int k = 0;
            for(int row = 0; row < h; ++row) {
               for(int column = 0; column < w; ++column) {
                  int difference = this.readRaw(d, k * pixelSize, pf, rgb);
                  int value = 0;
                  for(int c = 0; c < 3; ++c) {
                     int max = maxima[c];
                     int left = column > 0?currentRow[(column - 1) * 3 + c]:0;
                     int aboveLeft = column > 0?previousRow[(column - 1) * 3 + c]:0;
                     int predicted = left + previousRow[column * 3 + c] - aboveLeft;
                     if(predicted < 0) {
                        predicted = 0;
                     } else if(predicted > max) {
                        predicted = max;
                     }

                     int component = (predicted + (difference >>> shifts[c] & max)) % (max + 1);
                     currentRow[column * 3 + c] = component;
                     value |= component << shifts[c];
                  }

                  out[k++] = rgb?value:this.toColorFromRaw(value, pf);
               }

               int[] swap = previousRow;
               previousRow = currentRow;
               currentRow = swap;
            }
            break;
         }
         default:
            throw new IOException("Tight: invalid filter " + filter);
      }

      this.sink.drawPixels(out, x, y, w, h);
   }

   // Data shorter than 12 bytes is sent as is; longer data comes as a compact length and zlib data.
   private byte[] readData(ByteStreamReader reader, int stream, int size) throws IOException, InterruptedException {
      if(this.data == null || this.data.length < size + 1) {
         this.data = new byte[size + 1];
      }

      if(size < 12) {
         int offset = reader.consume(size);
         System.arraycopy(reader.getArray(), offset, this.data, 0, size);
         return this.data;
      }

      int length = readCompactLength(reader);
      byte[] compressed = reader.readBytes(length);
      if(this.streams[stream] == null) {
         this.streams[stream] = new Inflater();
      }

      Inflater inflater = this.streams[stream];
      inflater.setInput(compressed);
      int produced = 0;
      try {
         // The spare byte lets the inflater consume the flush marker that ends the rectangle's data.
         while(inflater.getRemaining() > 0 || produced < size && !inflater.needsInput()) {
            int remaining = inflater.getRemaining();
            int inflated = inflater.inflate(this.data, produced, this.data.length - produced);
            produced += inflated;
            if(inflated == 0 && inflater.getRemaining() == remaining) {
               break;
            }
         }
      } catch (DataFormatException e) {
         throw new IOException(e);
      }

      if(produced != size) {
         throw new IOException("Tight: zlib data gave " + produced + " bytes, expected " + size);
      }

      return this.data;
   }

   private static int readCompactLength(ByteStreamReader reader) throws IOException, InterruptedException {
      int b = reader.readByte();
      int length = b & 127;
      if((b & 128) != 0) {
         b = reader.readByte();
         length |= (b & 127) << 7;
         if((b & 128) != 0) {
            b = reader.readByte();
            length |= b << 14;
         }
      }

      return length;
   }

   private int toColor(byte[] d, int offset, PixelFormat pf, boolean rgb) {
      if(rgb) {
         return (d[offset] & 255) << 16 | (d[offset + 1] & 255) << 8 | d[offset + 2] & 255;
      }

      this.offsetHolder[0] = offset;
      return pf.decodeLookup(d, this.offsetHolder, false, false);
   }

   // The pixel value as a number, from bytes in the pixel format's byte order
   private int readRaw(byte[] d, int offset, PixelFormat pf, boolean rgb) {
      if(rgb) {
         return (d[offset] & 255) << 16 | (d[offset + 1] & 255) << 8 | d[offset + 2] & 255;
      }

      int value = 0;
      int size = pf.bytesPerPixel;
      for(int k = 0; k < size; ++k) {
         int b = d[offset + k] & 255;
         value |= pf.bigEndian?b << 8 * (size - 1 - k):b << 8 * k;
      }

      return value;
   }

   private int toColorFromRaw(int value, PixelFormat pf) {
      int size = pf.bytesPerPixel;
      for(int k = 0; k < size; ++k) {
         this.rawPixel[k] = (byte)(pf.bigEndian?value >>> 8 * (size - 1 - k):value >>> 8 * k);
      }

      return this.toColor(this.rawPixel, 0, pf, false);
   }
}
