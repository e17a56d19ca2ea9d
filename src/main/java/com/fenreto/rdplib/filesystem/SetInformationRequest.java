/*
 * Parses a set-information request: a 32-byte header of class, length and padding, followed by
 * class-specific data that the matching InformationData implementation reads.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class SetInformationRequest {
	int mFsInformationClass;
	int mLength;
	InformationData mData;
	boolean mDeletePending;

	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;

		mFsInformationClass = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		int mLength = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// Skip past padding
		newOffset += 24;

		// Class 13 reads no bytes and only sets mDeletePending, so the returned offset stays at
		// the end of the 32-byte header; any other unlisted class is logged to stderr and skipped
		// by the length just read.
		switch (mFsInformationClass) {
		case 10: // FileRenameInformation
			mData = new FileRenameInformation();
			newOffset = mData.parse(buffer, newOffset);
			break;
		case 13: // FileDispositionInformation
			mDeletePending = true;
			break;
		case 4: // FileBasicInformation
			mData = new FileBasicInformation();
			newOffset = mData.parse(buffer, newOffset);
			break;
		case 19: // FileAllocationInformation
			mData = new FileAllocationInformation();
			newOffset = mData.parse(buffer, newOffset);
			break;
		case 20: // FileEndOfFileInformation
			mData = new FileEndOfFileInformation();
			newOffset = mData.parse(buffer, newOffset);
			break;
		default:
			System.err.println("Unsupported FsInformationClass in SetInformationRequest(): " + mFsInformationClass);
			newOffset += mLength;
			break;
		}

		return newOffset;
	}

}
