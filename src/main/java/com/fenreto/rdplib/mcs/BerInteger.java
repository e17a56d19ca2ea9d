/*
 * Encodes a BER INTEGER backwards, writing the value bytes first and then the header.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

class BerInteger {

	public static int Apply(SendingBuffer sb, int offset, int value) {
		int new_offset = offset;
		// Values above 0xff take two bytes; for example, 1056 appears on the wire as 02 02 04 20.
		if (value > 0xff) {
			new_offset += 2;
			sb.set16MsbFirst(new_offset, value);
		} else {
			new_offset++;
			sb.set8(new_offset, value);
		}

		return BerHeader.Apply(sb, new_offset, McsConnectInitialHeader.BER_TAG_INTEGER, new_offset - offset);
	}

}
