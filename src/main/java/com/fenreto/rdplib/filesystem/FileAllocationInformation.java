/*
 * Carries a requested allocation size: parse reads one 64-bit value, returning offset plus 8, and
 * beProcessed returns the file's set result for it; apply throws.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileAllocationInformation implements InformationData {

	long mFileAllocationSize;

	@Override
	public int apply(SendingBuffer buffer, int offset) {

		throw new RuntimeException();
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;
		
		mFileAllocationSize = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		
		return newOffset;
	}
	
	@Override
	public int beProcessed(RdpFile rdpFile) {
		return rdpFile.set(this);
	}

}
