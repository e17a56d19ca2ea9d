/*
 * License request serialised by writeTo into a GrowableByteBuffer filled from its end. Read front
 * to back, the output is the word 1, then flags, then a 32-byte signature slot. Three blobs
 * follow: type 2 with the payload, type 15 with companyName and type 16 with productId, each with
 * its type and 16-bit length ahead of its bytes.
 */
package unnamed;

public final class LicenseRequest {
   public String companyName;
   public int flags;
   public byte[] payload;
   public String productId;
   public byte[] signature;

   public LicenseRequest() {
      this.companyName = "";
      this.productId = "";
      this.flags = 0;
      this.signature = null;
      this.payload = null;
   }

   public final int writeTo(final GrowableByteBuffer buffer) {
      final int productIdEnd = PacketStringWriter.writeAsciiString(buffer, this.productId, 0);
      final BlobHeader blobHeader;
      (blobHeader = new BlobHeader()).type = 16;
      // productId starts at offset 0, so its end offset is also its byte count.
      blobHeader.length = productIdEnd + 0;
      buffer.putShortLittleEndian(productIdEnd + 2, blobHeader.length);
      buffer.putShortLittleEndian(productIdEnd + 2 + 2, blobHeader.type);
      final int companyNameByteCount = PacketStringWriter.writeAsciiString(buffer, this.companyName, productIdEnd + 2 + 2);
      blobHeader.type = 15;
      blobHeader.length = companyNameByteCount - (productIdEnd + 2 + 2);
      buffer.putShortLittleEndian(companyNameByteCount + 2, blobHeader.length);
      buffer.putShortLittleEndian(companyNameByteCount + 2 + 2, blobHeader.type);
      // Reserves 8 bytes between the payload and the company-name header that this method leaves
      // unwritten. They are counted in the type-2 length, so a 10-byte payload gives a length of
      // 18.
      final int payloadLength = companyNameByteCount + 2 + 2 + (8 + this.payload.length);
      final byte[] payloadBytes = this.payload;
      buffer.ensureCapacity(payloadLength);
      buffer.buffer.position(buffer.buffer.capacity() - payloadLength);
      buffer.buffer.put(payloadBytes);
      blobHeader.type = 2;
      blobHeader.length = 8 + this.payload.length;
      buffer.putShortLittleEndian(payloadLength + 2, blobHeader.length);
      int payloadEndOffset = payloadLength + 2 + 2;
      buffer.putShortLittleEndian(payloadEndOffset, blobHeader.type);
      // the signature occupies a fixed 32-byte slot
      final byte[] signatureBytes = this.signature;
      final int signatureEnd = payloadEndOffset + 32;
      buffer.ensureCapacity(signatureEnd);
      buffer.buffer.position(buffer.buffer.capacity() - signatureEnd);
      buffer.buffer.put(signatureBytes);
      payloadEndOffset = signatureEnd + 4;
      buffer.putIntLittleEndian(payloadEndOffset, this.flags);
      buffer.putIntLittleEndian(payloadEndOffset + 4, 1);
      return payloadEndOffset + 4;
   }
}
