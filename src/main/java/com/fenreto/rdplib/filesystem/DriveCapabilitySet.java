/*
 * Drive capability set of type 4, version 2, with no body: parse consumes nothing and apply writes
 * only the capability header.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class DriveCapabilitySet extends CapabilitySet {
	public static final int VERSION = 2;

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;
		return newOffset;
	}

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;
		CapabilityHeader header = new CapabilityHeader();
		header.mCapabilityType = getType();
		header.mVersion = VERSION;
		// No body is written before this point, so newOffset - offset is 0 and the length comes
		// out as 8.
		header.mCapabilityLength = newOffset - offset + 8; // 8 bytes for
															// CAPABILITY_SET
		newOffset = header.apply(buffer, newOffset);

		return newOffset;
	}

	@Override
	public void beProcessed(FileSystemVirtualChannel producer) {
		producer.process(this);
	}

}
