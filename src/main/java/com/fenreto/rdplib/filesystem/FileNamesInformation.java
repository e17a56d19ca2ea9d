/*
 * Writes the shortest directory-listing entry: the UTF-16LE name, its byte length, the file index
 * and the next-entry offset, each after the offset grows by that field's width.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileNamesInformation implements FileInformation {

    int mNextEntryOffset;
    int mFileIndex;
    String mFileName;

    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;

        byte[] fileName;
        try {
            fileName = mFileName.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        i += fileName.length;
        sendingBuffer.setByteArray(i, fileName);

        i += 4;
        sendingBuffer.set32LsbFirst(i, fileName.length);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mFileIndex);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mNextEntryOffset);

        // Returns offset + name bytes + 12; a one-character name adds 2 bytes, giving offset + 14.
        return i;
    }

}
