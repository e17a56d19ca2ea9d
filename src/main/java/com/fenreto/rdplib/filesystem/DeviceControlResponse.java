/*
 * Writes a device-control reply body into a buffer whose offsets count back from its end: optional
 * output bytes, a padding byte when there are none, then a 32-bit length.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class DeviceControlResponse extends IoResponse {
	byte[] mOutputBuffer;
	
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int inputBufferLength = 0;
		int paramOffset = offset;

		// The stored length is the size of the output buffer: 10 output bytes move the offset by
		// 10 and give a length of 10.
		if (mOutputBuffer != null) {
			paramOffset += mOutputBuffer.length;				
		
			buffer.setByteArray(paramOffset, mOutputBuffer);
			inputBufferLength = paramOffset - offset;
		}
		
		// When there is no output, or it is empty, one byte is skipped. This code stores no value
		// in it.
		if (inputBufferLength == 0) {
		    paramOffset += 1;
		}
		
		// The length field comes last, at the largest offset, so it leads the body. The returned
		// offset is offset + 5 when there is no output.
		paramOffset += 4;
		buffer.set32LsbFirst(paramOffset, inputBufferLength);
		
		return paramOffset;
	}



}
