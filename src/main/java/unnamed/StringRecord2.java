/*
 * Writes a file-information record into a GrowableByteBuffer. Each put is given the running total
 * as its offset, the same end-relative scheme RpcOutChannel's writers use. measure returns the
 * record's total length. description, rank, priority and mode are never written.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class StringRecord2 implements Measurer {
    String description;
    String displayName;
    int type;
    long sizeBytes;
    long timeA;
    long timeB;
    long timeC;
    long offsetA;
    long offsetB;
    int rank;
    int priority;
    int mode;

    @Override
    public final int measure(GrowableByteBuffer output) {
        byte[] sequence;
        try {
            sequence = this.displayName.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException t) {
            throw new RuntimeException(t);
        }
        // The record's size is the name's byte length plus 93. For example, a 10-character name is
        // 20 UTF-16LE bytes, giving 113.
        int offset = 0 + sequence.length;
        output.putBytes(offset, sequence);
        // These 24 bytes are skipped and never written.
        offset += 24;
        offset += 1;
        output.putByte(offset, (byte) 0);
        offset += 4;
        output.putIntLittleEndian(offset, 0);
        offset += 4;
        // This stores the name's length in bytes, not in characters.
        output.putIntLittleEndian(offset, (int) sequence.length);
        offset += 4;
        output.putIntLittleEndian(offset, (int) this.type);
        offset += 8;
        output.putLong(offset, this.sizeBytes);
        offset += 8;
        output.putLong(offset, this.timeA);
        offset += 8;
        output.putLong(offset, this.timeB);
        offset += 8;
        output.putLong(offset, this.timeC);
        offset += 8;
        output.putLong(offset, this.offsetA);
        offset += 8;
        output.putLong(offset, this.offsetB);
        // The last two int fields are always written as zero.
        offset += 4;
        output.putIntLittleEndian(offset, 0);
        offset += 4;
        output.putIntLittleEndian(offset, 0);
        return offset;
    }
}
