/*
 * Writes an MCS erect domain request backwards. On the wire the type byte 4 comes first, then 1
 * and subHeight, then 1 and subInterval, and each value must fit in one byte.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

public class ErectDomainRequest {

	public static int Apply(SendingBuffer sb, int offset, int subHeight, int subInterval) {

		int new_offset = offset;

		new_offset += 1;
		sb.set8(new_offset, subInterval);
		new_offset += 1;
		sb.set8(new_offset, 1);
		new_offset += 1;
		sb.set8(new_offset, subHeight);
		new_offset += 1;
		sb.set8(new_offset, 1);
		new_offset += 1;
		// erectDomainRequest PDU type
		sb.set8(new_offset, 4);

		return new_offset;
	}

}
