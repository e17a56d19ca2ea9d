/*
 * Serializes one directory-listing entry without a short name, writing fields last to first:
 * UTF-16LE name, its byte length, attributes, sizes, four times, index and next-entry offset.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileDirectoryInformation implements FileInformation {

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

	/**
	 * Fixed fields take 64 bytes after the name, so a name of "ab" (4 bytes) returns offset plus
	 * 68; the name carries no terminator and a null mFileName throws NullPointerException.
	 */
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;
		byte[] fileNameBytes;
		try {
			fileNameBytes = mFileName.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		newOffset += fileNameBytes.length;
		buffer.setByteArray(newOffset, fileNameBytes);
		// The length field counts bytes, not characters.
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, fileNameBytes.length);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mFileAttributes);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mAllocationSize);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mEndOfFile);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mChangeTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mLastWriteTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mLastAccessTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mCreationTime);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mFileIndex);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mNextEntryOffset);
		return newOffset;
	}

}
