/*
 * Parses the 32-byte header of a set-volume-information request, then skips the class-specific
 * data by mLength, because the switch has only a logging default branch and every class lands
 * there.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class SetVolumeInformationRequest {
	int mFsInformationClass;
	int mLength;
	VolumeInformationData mData;

	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;

		mFsInformationClass = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mLength = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// Skip past padding
		newOffset += 24;

		switch (mFsInformationClass) {
		default:
			System.err.println("Unsupported FsInformationClass SetVolumeInformationRequest.parse(): "
					+ mFsInformationClass);
			newOffset += mLength;
			break;
		}

		return newOffset;
	}
}
