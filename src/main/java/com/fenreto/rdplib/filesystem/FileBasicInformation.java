/*
 * Moves a file's four timestamps and attributes both ways: parse reads them in wire order, apply
 * writes them in reverse, and beProcessed passes parsed values to the file's set overload.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileBasicInformation implements InformationData {

	long mCreationTime;
	long mLastAccessTime;
	long mLastWriteTime;
	long mChangeTime;
	int mFileAttributes;

	/**
	 * The advances total 4 + 4 × 8 = 36, the same span parse reads, with attributes written first
	 * and creation time last.
	 */
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;
		newOffset += 4; // 4 Bytes padding
		buffer.set32LsbFirst(newOffset, mFileAttributes);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mChangeTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mLastWriteTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mLastAccessTime);
		newOffset += 8;
		buffer.set64LsbFirst(newOffset, mCreationTime);
		return newOffset;
	}

	/**
	 * Reads four 64-bit times then the 32-bit attributes, 36 bytes; from offset 0 it returns 36.
	 */
	@Override
	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;
		mCreationTime = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		
		mLastAccessTime = buffer.get64LsbFirst(newOffset);
		newOffset += 8;		
		
		mLastWriteTime = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		
		mChangeTime = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		
		mFileAttributes = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		
		return newOffset;
	}
	
	@Override
	public int beProcessed(RdpFile rdpFile) {
		return rdpFile.set(this);
	}

}
