/*
 * Reads a rename request and passes itself to RdpFile.set through beProcessed; apply throws, so
 * this type is only parsed.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileRenameInformation implements InformationData {
    String mFileName;

    @Override
    public int apply(SendingBuffer buffer, int offset) {
        throw new RuntimeException();
    }

    @Override
    public int parse(ReceivingBuffer buffer, int offset) {
        int i = offset;

        // Steps over two bytes that come before the 32-bit name length.
        i += 2;

        int fileNameLength = buffer.get32LsbFirst(i);
        i += 4;

        // A zero or negative length leaves an empty name and consumes no name bytes, so parse
        // returns offset + 6; a length of 12 returns offset + 18.
        if (fileNameLength > 0) {
            mFileName = buffer.getUnicodeString(i, fileNameLength);
            i += fileNameLength;
        } else {
            mFileName = "";
        }

        return i;
    }

    @Override
    public int beProcessed(RdpFile rdpFile) {
        return rdpFile.set(this);
    }
}
