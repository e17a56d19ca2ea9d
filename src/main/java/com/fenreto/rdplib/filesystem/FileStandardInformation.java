/*
 * Builds the standard file information record; only apply is used, because parse throws and
 * beProcessed returns 0. Fields go out in reverse declaration order, with the two flags as single
 * bytes holding 1 or 0.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileStandardInformation implements InformationData {
    long mAllocationSize;
    long mEndOfFile;
    int mNumberOfLinks;
    boolean mDeletePending;
    boolean mDirectory;

    @Override
    public int apply(SendingBuffer buffer, int offset) {
        int i = offset;

        i += 1;

        buffer.set8(i, mDirectory ? 1:0);

        i += 1;
         buffer.set8(i, mDeletePending ? 1:0);

        i += 4;
        buffer.set32LsbFirst(i, mNumberOfLinks);

        i += 8;
        buffer.set64LsbFirst(i, mEndOfFile);

        i += 8;
        buffer.set64LsbFirst(i, mAllocationSize);

        // Returns offset + 22, from the widths 1 + 1 + 4 + 8 + 8.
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
