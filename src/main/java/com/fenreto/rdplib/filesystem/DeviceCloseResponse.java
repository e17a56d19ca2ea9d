/*
 * Close reply body: apply advances the offset over a 4-byte field and stores no value in it.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class DeviceCloseResponse extends IoResponse {

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int paramOffset = offset;
		
		paramOffset += 4;
		
		return paramOffset;
	}
}
