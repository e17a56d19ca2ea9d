/*
 * NTLM message with flags, two ASCII strings and an optional 8-byte field. readBody parses fixed
 * header fields from the current position and takes the strings at absolute offsets. write lays
 * out the strings and extra bytes first, then the 32-byte header, and sets flag bits for each part
 * present.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

  public final class StringPairRecord extends NtlmMessage {
    public int flags;
    public String name;
    public String altName;
    public byte[] extra;

    @Override
    protected final void readBody(final ByteBuffer bytebuffer) {
      // No byte order is set here, so these fields are read in whatever order the buffer already
      // has.
      this.flags = bytebuffer.getInt();

      short nameLen = bytebuffer.getShort();
      int nameLenInt = nameLen & 65535;
      bytebuffer.getShort();
      int nameOffset = bytebuffer.getInt();

      short altNameLen = bytebuffer.getShort();
      int altNameLenInt = altNameLen & 65535;
      bytebuffer.getShort();
      int altNameOffset = bytebuffer.getInt();

      // Bit 0x02000000 means 8 extra bytes follow the offset fields.
      if (0 != (this.flags & 33554432)) {
        this.extra = new byte[8];
        bytebuffer.get(this.extra, 0, this.extra.length);
      }

      if (nameLenInt > 0) {
        try {
          // The offset indexes the backing array from its start, not from the current position.
          this.name = new String(bytebuffer.array(), nameOffset, nameLenInt, "ASCII");
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }
      }
      if (altNameLenInt > 0) {
        try {
          this.altName = new String(bytebuffer.array(), altNameOffset, altNameLenInt, "ASCII");
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }
      }
    }

    /**
     * Returns headerEnd, the payload length plus 32. flags is changed on this object, so the bits
     * set for name, altName and extra stay set after the call.
     */
    public final int write(final GrowableByteBuffer growablebytebuffer) {
      int pos = 0;
      int nameLen = 0;
      if (name != null) {
        this.flags |= 1 << 12;
        byte[] nameBytes;
        try {
          nameBytes = name.getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }
        nameLen = nameBytes.length;
        pos = nameLen;
        growablebytebuffer.putBytes(pos, nameBytes);
      }
      // Offsets are recorded as the position after each part. Example: name "ab" with nothing else
      // gives pos 2, headerEnd 34, and a name offset field of 34 - 2 = 32.
      int nameOffset = pos;

      int altNameLen = 0;
      if (altName != null) {
        this.flags |= 1 << 13;
        byte[] altNameBytes;
        try {
          altNameBytes = altName.getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }
        altNameLen = altNameBytes.length;
        pos += altNameLen;
        growablebytebuffer.putBytes(pos, altNameBytes);
      }
      // When altName is null this still equals pos, so the offset field below is nonzero whenever
      // anything was written before it.
      int altNameOffset = pos;

      if (extra != null) {
        this.flags |= 1 << 25;
        pos += extra.length;
        growablebytebuffer.putBytes(pos, extra);
      }

      int headerEnd = pos + 32;

      // header (32 bytes)
      pos = pos + 4;
      // Each length is written twice, as length and maximum length, after its offset.
      growablebytebuffer.putIntLittleEndian(pos, altNameOffset > 0 ? headerEnd - altNameOffset : 0);
      pos = pos + 2;
      growablebytebuffer.putShortLittleEndian(pos, altNameLen);
      pos = pos + 2;
      growablebytebuffer.putShortLittleEndian(pos, altNameLen);
      pos = pos + 4;
      growablebytebuffer.putIntLittleEndian(pos, nameOffset > 0 ? headerEnd - nameOffset : 0);
      pos = pos + 2;
      growablebytebuffer.putShortLittleEndian(pos, nameLen);
      pos = pos + 2;
      growablebytebuffer.putShortLittleEndian(pos, nameLen);
      pos = pos + 4;
      growablebytebuffer.putIntLittleEndian(pos, flags);
      pos = pos + 4;
      growablebytebuffer.putIntLittleEndian(pos, 1);
      pos = pos + 8;
      growablebytebuffer.putBytes(pos, SIGNATURE);
      return pos;
    }
  }
