/*
 * Builds the message that sends the computer name as a UTF-16 string. Its 32-bit byte-length field
 * and two 32-bit flag fields are followed by a FileSystemHeader. Only apply is usable.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class ClientNameRequest extends FileSystemMessage {
	
	public static final int COMPUTER_NAME_ASCII   = 0;
	public static final int COMPUTER_NAME_UNICODE = 1;

	public String mComputerName;
	
	@Override
	public int getComponentId() {
		return 0x4472;
	}

	@Override
	public int getPacketId() {
		return 0x434E;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int index) throws RdplibException {
		// Always throws, so this message cannot be read from the buffer.
		throw new RuntimeException();
	}
	
	@Override
	public int apply(SendingBuffer buffer, int index) {
		// Records the starting index so that the string's byte length can be computed once it is
		// written.
		final int endIndex = index;
		// Reserves two bytes per character plus two for a terminator; mComputerName must be
		// non-null before apply.
		index += (mComputerName.length() + 1) * 2;
		buffer.setUnicodeString(index, mComputerName);
		index +=4;
		// The value leaves out the 4-byte advance, so for "PC" it is 6.
		buffer.set32LsbFirst(index, (index - endIndex - 4)); index += 4;
		// The two flag fields receive the constants 0 and 1 in this order.
		buffer.set32LsbFirst(index, COMPUTER_NAME_ASCII); index += 4;
		buffer.set32LsbFirst(index, COMPUTER_NAME_UNICODE);
		FileSystemHeader header = new FileSystemHeader();
		header.mComponentId = getComponentId();
		header.mPacketId = getPacketId();
		index = header.apply(buffer, index);
		return index;
	}
	
}
