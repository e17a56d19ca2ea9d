/*
 * Writes and reads the four-byte user-data block header, which holds a type and a length.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class TsUdHeader {
	public int _type = 0;
	public int _length = 0;

	public static int Apply(SendingBuffer buffer, int offset, int type,
			int length) {
		int new_offset = offset;
		new_offset += 2;
		// The stored length adds the four header bytes to the body, so a 210-byte body gives 214.
		buffer.set16LsbFirst(new_offset, new_offset - offset + length + 2);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, type);
		return new_offset;
	}

	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;
		_type = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		// Subtracting the four header bytes leaves _length as the body size, so a stored 12 gives
		// 8.
		_length = buffer.get16LsbFirst(new_offset) - 4;
		return new_offset + 2;
	}
}
