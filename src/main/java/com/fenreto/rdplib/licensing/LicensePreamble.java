/*
 * Reads and writes the 4-byte licensing preamble of message type, version and size. Extract reads
 * the type, the version and the 16-bit size in that order. The static apply writes the same fields
 * in reverse, each by advancing the offset and then setting the value at it.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class LicensePreamble {
	public static final int LICENSE_REQUEST = 1;
	public static final int PLATFORM_CHALLENGE = 2;
	public static final int NEW_LICENSE = 3;
	public static final int UPGRADE_LICENSE = 4;
	public static final int PLATFORM_CHALLENGE_RESPONSE = 0x0015;
	public static final int NEW_LICENSE_REQUEST = 0x0013;
	public static final int LICENSE_INFO = 0x0012;
	public static final int ERROR_ALERT = 0x00ff;

	public static final int PREAMBLE_VERSION_2_0 = 2;
	public static final int PREAMBLE_VERSION_3_0 = 3;

	public int _msgType = 0;
	public int _version = 0;
	public int _msgSize = 0;

	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		_msgType = buffer.get8(new_offset);
		new_offset += 1;

		_version = buffer.get8(new_offset);
		new_offset += 1;

		_msgSize = buffer.get16LsbFirst(new_offset);
		new_offset += 2;

		return new_offset;
	}

	public static int apply(SendingBuffer buffer, int offset, int version, int length, int type) throws RdplibException {
		int new_offset = offset;

		new_offset += 2;
		// The size counts the preamble as well: a 100-byte message body gives a size of 104.
		buffer.set16LsbFirst(new_offset, length + 4);
		new_offset += 1;
		buffer.set8(new_offset, version);
		new_offset += 1;
		buffer.set8(new_offset, type);
		return new_offset;
	}

}
