/*
 * Serializes segments, data and a timestamp into a GrowableByteBuffer, then two bytes set to 1,
 * and returns the total length used.
 */
package unnamed;

import java.nio.Buffer;

public final class ChannelPayload {
  public AvIdBlock[] segments;
  public byte[] data;
  public long timestamp;

  // Fields are written from the end of the buffer backwards; each offset counts from the end.
  public final int write(GrowableByteBuffer out) {
    int offset = 0;
    for (int index = this.segments.length - 1; index >= 0; --index) {
      offset = this.segments[index].write(out, offset);
    }
    // Leaves 4 bytes after the segments untouched before the data.
    offset += 4;
    int dataEnd = offset + this.data.length;
    byte[] bytes = this.data;
    out.ensureCapacity(dataEnd);
    ((Buffer) out.buffer).position(out.buffer.capacity() - dataEnd);
    out.buffer.put(bytes);
    int timestampEnd = dataEnd + 8;
    out.putLong(timestampEnd, this.timestamp);
    // The next byte lands 7 past the timestamp, leaving 6 bytes between. For example, with
    // timestampEnd 40 the bytes go at capacity minus 47 and minus 48, and 48 is returned.
    offset = timestampEnd + 4 + 2 + 1;
    out.ensureCapacity(offset);
    out.buffer.put(out.buffer.capacity() - offset, (byte)1);
    offset++;
    out.ensureCapacity(offset);
    out.buffer.put(out.buffer.capacity() - offset, (byte)1);
    return offset;
  }
}
