/*
 * Parses a device-control request body in forward order: output length, input length, control
 * code, padding, then the input bytes.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class DeviceControlRequest {

	public int mOutputBufferLength;
	public int mIoControlCode;
	byte[] mInputBuffer;
	
	public int parse(ReceivingBuffer buffer, int offset) {
		int paramOffset = offset;
		mOutputBufferLength = buffer.get32LsbFirst(paramOffset);
		paramOffset += 4;
		int inputBufferLength = buffer.get32LsbFirst(paramOffset);
		paramOffset += 4;
		// With offset 0, the three fields cover bytes 0 to 11. The next step moves paramOffset to
		// 32, where the input bytes start.
		mIoControlCode = buffer.get32LsbFirst(paramOffset);
		// skip the control code and 20 bytes of padding
		paramOffset += 4 + 5 * 4;
		// The length read from the request is checked against the bytes left in the array before
		// it is used to allocate and copy. A negative or oversized length throws
		// IllegalArgumentException.
		if (inputBufferLength < 0 || inputBufferLength > buffer.getArray().length - paramOffset) {
			throw new IllegalArgumentException("Invalid input buffer length " + inputBufferLength);
		}
		mInputBuffer = new byte[inputBufferLength];
		buffer.getByteArray(paramOffset, mInputBuffer, 0, inputBufferLength);
		paramOffset += inputBufferLength;
		
		return paramOffset;
	}
	
}
