/*
 * Builds the volume information record. The UTF-16LE label goes first, then a one-byte objects
 * flag, the label's byte length, the serial number and the creation time, each written after the
 * offset grows by that field's width.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileFsVolumeInformation implements VolumeInformationData {

    long mVolumeCreationTime;
    int mVolumeSerialNumber;
    String mVolumeLabel;
    boolean mSupportsObjects;

    @Override
    public int apply(SendingBuffer buffer, int offset) {
        int i = offset;

        int startOfLabel = i;
        byte[] volumeLabel;
        try {
            // mVolumeLabel must be non-null, otherwise getBytes throws NullPointerException; every
            // Java platform must support UTF-16LE, so the catch is not expected to run.
            volumeLabel = mVolumeLabel.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        i += volumeLabel.length;

        buffer.setByteArray(i, volumeLabel);

        int length = i - startOfLabel;

        i += 1;

        buffer.set8(i, mSupportsObjects ? 1 : 0);

        i += 4;
        buffer.set32LsbFirst(i, length);

        i += 4;
        buffer.set32LsbFirst(i, mVolumeSerialNumber);

        i += 8;
        buffer.set64LsbFirst(i, mVolumeCreationTime);

        // Returns offset + label bytes + 17, and the length field holds bytes, not characters; a
        // label "DATA" is 8 bytes, giving offset + 25.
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
