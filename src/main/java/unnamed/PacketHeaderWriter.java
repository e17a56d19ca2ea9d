package unnamed;

public final class PacketHeaderWriter {

  public int startOffset = 0;
  public int length = 0;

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

}
