/*
 * Capability set for the file-system channel. decode reads its fields from a little-endian body,
 * encode writes them back under a CapabilityEnvelope of type 1, and process applies them to a
 * FileSystemVirtualChannel. version stays 1 unless the caller changes it, and it decides whether
 * extraFlags is read and written.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.nio.ByteOrder;

public final class FileSystemGeneralCapability extends CapabilitySet {
   public int extendedFlags;
   private int extraFlags;
   public int fileFlags;
   public int ioMask;
   public int maxRequestSize;
   public int version;
   public int versionMajor;

   public FileSystemGeneralCapability() {
      this.version = 1;
   }

   /**
    * Reads the body that starts at start, skipping osType and osVersion. extraFlags is read only if
    * version is already 2 before the call, since nothing here sets version from the buffer.
    */
   @Override
   public final int decode(final ReceivingBuffer buffer, final int start) {
      int offset = start + 4 + 4;
      buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
      // Read as unsigned, 0 to 65535; the order is set before each read and stays little-endian
      // afterwards.
      this.versionMajor = buffer.buffer.getShort(offset) & '\uffff';
      offset += 2;
      buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.maxRequestSize = buffer.buffer.getShort(offset) & '\uffff';
      offset += 2;
      buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.ioMask = buffer.buffer.getInt(offset);
      offset += 4;
      buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
      // Skips the 4 bytes after ioMask, so fileFlags is at start + 20 and extendedFlags at start +
      // 24. Another 4 bytes are skipped before extraFlags at start + 32.
      this.fileFlags = buffer.buffer.getInt(4 + offset);
      offset += 4 + 4;
      buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
      this.extendedFlags = buffer.buffer.getInt(offset);
      offset += 4 + 4;
      if(this.version == 2) {
         buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.extraFlags = buffer.buffer.getInt(offset);
         offset += 4;
      }

      return offset;
   }

   @Override
   public final int encode(final GrowableByteBuffer buffer, int offset) {
      final int start = offset;
      // Fields go at rising offsets in the reverse of decode's order, ending with versionMajor at
      // start + 24, or at start + 28 for version 2.
      if(this.version == 2) {
         offset += 4;
         buffer.putIntLittleEndian(offset, this.extraFlags);
      }

      // extraFlags2, unused
      offset += 4;
      buffer.putIntLittleEndian(offset, 0);
      offset += 4;
      buffer.putIntLittleEndian(offset, this.extendedFlags);
      offset += 4;
      buffer.putIntLittleEndian(offset, this.fileFlags);
      offset += 4 + 4;
      buffer.putIntLittleEndian(offset, this.ioMask);
      offset += 2;
      buffer.putShortLittleEndian(offset, this.maxRequestSize);
      offset += 2;
      buffer.putShortLittleEndian(offset, this.versionMajor);
      final CapabilityEnvelope envelope;
      (envelope = new CapabilityEnvelope()).type = 1;
      envelope.version = this.version;
      // Fields plus the 8 leading bytes passed over here plus 8 more: 24 + 8 + 8 = 40 for version
      // 1, 44 for version 2.
      envelope.length = offset + 4 + 4 - start + 8;
      return envelope.write(buffer, offset + 4 + 4);
   }

   @Override
   public final void process(final FileSystemVirtualChannel channel) throws RdplibException {
      // Only VersionMajor 1 is accepted; anything else throws before the channel is touched.
      if(this.versionMajor != 1) {
         throw new RdplibException("Unsupported VersionMajor in File System General Capability Set:" + this.versionMajor);
      } else {
         // Example: a channel limit of 65536 and a maxRequestSize of 1600 leave 1600. closing
         // stays true only if it was true and bit 0 of extendedFlags is set.
         channel.maxPacketSize = Math.min(channel.maxPacketSize, this.maxRequestSize);
         channel.maxChunkSize &= this.ioMask;
         channel.enabled = (0 != (this.fileFlags & 1));
         channel.closing = (channel.closing && 0 != (this.extendedFlags & 1));
      }
   }
}
