/*
 * Writes and reads PER length prefixes. A length under 0x80 takes one byte; anything larger takes
 * two bytes with the top bit set, so 300 becomes 0x81 0x2c.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class PerOctetStringHeader {

	public static int Apply(SendingBuffer sb, int offset, int length) {
		int new_offset = offset;
		if (length < 0x80) {
			new_offset += 1;
			sb.set8(new_offset, length);
		} else {
			new_offset += 2;
			sb.set16MsbFirst(new_offset, 0x8000 | length);
		}
		return new_offset;
	}

	/**
	 * The decoded length is returned through length[0], so the caller must pass an array with at
	 * least one element.
	 */
	public static int Extract(ReceivingBuffer rb, int offset, int[] length) throws RdplibException {
		int new_offset = offset;
		length[0] = rb.get8(new_offset);
		new_offset += 1;
		if ((length[0] & 0x80) != 0) {
			length[0] &= ~0x80;
			length[0] = (length[0] << 8) + rb.get8(new_offset);
			new_offset += 1;
		}
		return new_offset;
	}

}
