/*
 * Writes one full-directory entry for a directory listing. The UTF-16LE file name goes first, then
 * the EA size, the name's byte length, the attributes, two sizes, four timestamps, the file index
 * and the next-entry offset, each after the offset grows by that field's width.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileFullDirectoryInformation implements FileInformation {

    int mNextEntryOffset;
    int mFileIndex;
    long mCreationTime;
    long mLastAccessTime;
    long mLastWriteTime;
    long mChangeTime;
    long mEndOfFile;
    long mAllocationSize;
    int mFileAttributes;
    String mFileName;
    int mEaSize;

    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;

        byte[] fileName;
        try {
            // mFileName must be non-null; the length written below is fileName.length, a byte
            // count, so "a.txt" gives 10.
            fileName = mFileName.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        i += fileName.length;
        sendingBuffer.setByteArray(i, fileName);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mEaSize);

        i += 4;
        sendingBuffer.set32LsbFirst(i, fileName.length);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mFileAttributes);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mAllocationSize);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mEndOfFile);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mChangeTime);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mLastWriteTime);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mLastAccessTime);

        i += 8;
        sendingBuffer.set64LsbFirst(i, mCreationTime);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mFileIndex);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mNextEntryOffset);

        // Returns offset + name bytes + 68 (three 4-byte fields, six 8-byte fields, then two
        // 4-byte fields); for "a.txt" that is offset + 78.
        return i;
    }

}
