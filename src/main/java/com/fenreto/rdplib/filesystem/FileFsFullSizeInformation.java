/*
 * Builds the outgoing volume full-size record for a VolumeInformationData reply; parse throws a
 * RuntimeException and beProcessed returns 0, so apply is the working path. apply hands the five
 * fields to the buffer in the reverse of their declaration order, growing the running offset by
 * each field's width before calling that field's setter.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileFsFullSizeInformation implements VolumeInformationData {

    public long mTotalAllocationUnits;
    public long mCallerAvailableAllocationUnits;
    public long mActualAvailableAllocationUnits;
    public int mSectorsPerAllocationUnit;
    public int mBytesPerSector;

    @Override
    public int apply(SendingBuffer buffer, int offset) {
        int i = offset;
        i += 4;
        buffer.set32LsbFirst(i, mBytesPerSector);
        i += 4;
        buffer.set32LsbFirst(i, mSectorsPerAllocationUnit);
        i += 8;
        buffer.set64LsbFirst(i, mActualAvailableAllocationUnits);
        i += 8;
        buffer.set64LsbFirst(i, mCallerAvailableAllocationUnits);
        i += 8;
        buffer.set64LsbFirst(i, mTotalAllocationUnits);

        // i is now offset + 32 (4 + 4 + 8 + 8 + 8), which is where the next writer must start.
        return i;
    }

    @Override
    public int parse(ReceivingBuffer buffer, int offset)  {
        throw new RuntimeException();
    }

    @Override
    public int beProcessed(RdpFile rdpFile) {
        return 0;
    }

}
