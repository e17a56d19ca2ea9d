/*
 * Each of the four fields is read in order when either its low-nibble bit or its high-nibble bit
 * is set in the flag byte, and the high bit's state is passed on to readValue. The result is the
 * offset just past the last field read; fields that are skipped keep their earlier values.
 */
package unnamed;

/**
 * Reads up to four optional fields selected by the bits of a leading flag byte.
 */
public final class OrderFieldReader {
    public CoordField fieldOne = new CoordField();
    public CoordField fieldTwo = new CoordField();
    public CoordField fieldThree = new CoordField();
    public CoordField fieldFour = new CoordField();

    public final int readFields(ReceivingBuffer source, int offset) {
        int fieldFlags = source.buffer.get(offset) & 0xff;
        offset++;
        // Example: flags 0x21 read fieldOne with false and fieldTwo with true, and skip the other
        // two fields.
        if (0 != (fieldFlags & 0x11))
            offset = fieldOne.readValue(source, offset, 0 != (fieldFlags & 0x10));
        if (0 != (fieldFlags & 0x22))
            offset = fieldTwo.readValue(source, offset, 0 != (fieldFlags & 0x20));
        if (0 != (fieldFlags & 0x44))
            offset = fieldThree.readValue(source, offset, 0 != (fieldFlags & 0x40));
        if (0 != (fieldFlags & 0x88))
            offset = fieldFour.readValue(source, offset, 0 != (fieldFlags & 0x80));
        return offset;
    }
}
