/*
 * Sends a file's attributes and reparse tag, writing the tag first and returning offset plus 8;
 * parse and beProcessed return 0 and read or change nothing.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileAttributeTagInformation implements InformationData {

	int mFileAttributes;
	int mReparseTag;

	@Override
	public int apply(SendingBuffer buffer, int newOffset) {
		newOffset += 4; // 4 padding
		buffer.set32LsbFirst(newOffset, mReparseTag);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mFileAttributes);
		return newOffset;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int newOffset) {
		return 0;
	}

	@Override
	public int beProcessed(RdpFile rdpFile) {
		return 0;
	}

}
