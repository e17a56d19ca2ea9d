/*
 * Serializes one directory-listing entry with both long and short names, writing fields last to
 * first so the UTF-16LE long name goes in before the short name, its length byte and the fixed
 * fields, and the next-entry offset goes in last.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileBothDirectoryInformation implements FileInformation {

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
	String mShortName;


	/**
	 * Fixed fields take 93 bytes plus the long name, so a name of "ab" (4 bytes) returns offset
	 * plus 97; a null mFileName throws NullPointerException.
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
		byte[] shortNameBytes = null;
		int		shortNameBytesLength = 0;
		try {
			if (mShortName != null) {
				shortNameBytes = mShortName.getBytes("UTF-16LE");
				shortNameBytesLength = shortNameBytes.length;
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);			
		}
		// The short name always takes a 24-byte slot, left unwritten when mShortName is null; more
		// than 24 bytes, twelve UTF-16 units, throws.
		newOffset += 24;
		if (shortNameBytes != null) {
			if (shortNameBytes.length > 24)
				throw new RuntimeException();
			buffer.setByteArray(newOffset, shortNameBytes);
		}
		newOffset++;
		// Holds the short name's byte count, 0 when it is absent.
		buffer.set8(newOffset, shortNameBytesLength);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mEaSize);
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
