/*
 * Represents a capability set of type 5 with no body: parse consumes nothing and apply writes only
 * a capability header. beProcessed hands the set to FileSystemVirtualChannel.process.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class SmartcardCapabilitySet extends CapabilitySet {
	public static final int VERSION = 1;

	@Override
	public int getType() {
		return 5;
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
		// The body is empty, so newOffset - offset is 0 and the capability length comes out as 8.
		header.mCapabilityLength = newOffset - offset + 8;

		newOffset = header.apply(buffer, newOffset);

		return newOffset;
	}

	@Override
	public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel) {
		fileSystemVirtualChannel.process(this);
	}

}
