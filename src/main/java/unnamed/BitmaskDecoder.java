/*
 * Decodes interleaved pairs of values, each stored as a change from the same member of the
 * previous pair. A leading bitmask says which entries carry a delta in the stream.
 */
package unnamed;

public final class BitmaskDecoder {
    public final int[] values;

    public BitmaskDecoder(int valueCount) {
        values = new int[valueCount * 2];
    }

    public final int decodeBitmask(ReceivingBuffer strm, int offset) {
        int start = offset;
        int valueCount = values.length / 2;
        // One mask byte covers four pairs (eight bits); e.g. 3 pairs need (3+3)/4 = 1 byte, and
        // its last two bits are skipped by the length check.
        int bitmaskBytes = (valueCount + 3) / 4;
        offset += bitmaskBytes;
        int[] offsets = new int[1];
        for (int i = 0, j = 0; i < bitmaskBytes; ++i) {
            int m = 0xff & strm.buffer.get(start + i);
            for (int k = 0; k < 8; ++k, ++j) {
                if (j >= values.length) {
                    break;
                }
                switch (j) {
                    case 0:
                        values[j] = 0;
                        break;
                    case 1:
                        values[j] = 0;
                        break;
                    default:
                        // Each entry starts from the same member of the previous pair, so a set
                        // bit repeats that value unchanged.
                        values[j] = values[j - 2];
                        break;
                }
                {
                    offsets[0] = 0;
                    // Bits are tested from the most significant down; a clear bit means a delta
                    // follows, which readBerLength stores in offsets[0] while advancing the stream
                    // offset.
                    if (0 == ((1 << (7 - k)) & m)) {
                        offset = LicenseResetAction.readBerLength(strm, offset, offsets);
                    }
                    values[j] += offsets[0];
                }
            }
        }
        // Points just past the mask and every delta that was read.
        return offset;
    }


}
