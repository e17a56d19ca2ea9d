package unnamed;

public final class PacketHeaderWriter {

  public int startOffset = 0;
  public int length = 0;
  public int type = 0;

  /**
   * Writes the total length at startOffset+2 and the version at startOffset+4, and returns the
   * version's offset. Example: startOffset 0 and length 10 store 14 and return 4.
   */
  public static int writeHeader(final GrowableByteBuffer buffer, int startOffset, int version, int length) {
    int offset = startOffset + 2;
    buffer.putShortLittleEndian(offset, offset - startOffset + length + 2);
    offset += 2;
    buffer.putShortLittleEndian(offset, version);
    return offset;
  }

  /**
   * Writes the X.224 Connection Request TPDU header (length indicator, CR code 0xE0, DST-REF 0,
   * SRC-REF 0, class 0) in front of the variable part of the given length, and returns the
   * header's offset. Example: startOffset 8 and length 8 return 15.
   */
  public static int writeHeader(final GrowableByteBuffer buffer, int startOffset, int length) {
    int offset = startOffset + 1;
    buffer.putByte(offset, 0);
    offset += 2;
    buffer.putShortBigEndian(offset, 0);
    offset += 2;
    buffer.putShortBigEndian(offset, 0);
    offset += 1;
    buffer.putByte(offset, 0xE0);
    offset += 1;
    buffer.putByte(offset, length + 6);
    return offset;
  }

}
