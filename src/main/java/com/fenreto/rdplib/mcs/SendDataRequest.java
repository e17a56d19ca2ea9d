/*
 * Writes an MCS send-data request header backwards in front of a payload of length bytes. On the
 * wire it reads type byte 100, user id, channel id, flag byte, then the PER length.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

class SendDataRequest {
	public static int Apply(SendingBuffer sb, int offset, int channelId, int userId, int length) {
		int new_offset = offset;

		new_offset = PerOctetStringHeader.Apply(sb, new_offset, length);

		int dataPriority = 1;
		int segmentation = 3;
		// Priority 1 and segmentation 3 combine to 0x40 | 0x30 = 0x70.
		int bit_field = (dataPriority & 3) << 6;
		bit_field |= (segmentation & 3) << 4;
		new_offset += 1;
		sb.set8(new_offset, bit_field);
		new_offset += 2;
		sb.set16MsbFirst(new_offset, channelId);
		new_offset += 2;
		sb.set16MsbFirst(new_offset, userId);
		new_offset += 1;
		// sendDataRequest PDU type (25 << 2)
		sb.set8(new_offset, 100);
		return new_offset;
	}

}
