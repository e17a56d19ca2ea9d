/*
 * Parses an MCS channel join confirm and keeps the channel id it carries.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class ChannelJoinConfirm {

	public int _channelId = 0;

	public int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;
		int code = rb.get8(new_offset);
		new_offset += 1;
		// The PDU type is 15 in the upper six bits, as in 0x3e. Bit 0x02 must also be set,
		// otherwise the channel id is absent and parsing throws.
		if (15 /* channelJoinConfirm */ != (code >> 2))
			throw new RdplibException("Unexpected MCS domain PDU received with code: " + (code >> 2) + ", expected MCS Channel Join Confirm PDU.");

		if ((code & 0x02) == 0)
			throw new RdplibException("The field channelId is not present in MCS Channel Join Confirm PDU.");

		int result = rb.get8(new_offset);
		new_offset += 1;
		if (result != 0) {
			if (result < McsLayer.resultCodeNames.length)
				throw new RdplibException(McsLayer.resultCodeNames[result]);
			else
				throw new RdplibException("T.125: Unexpected error code:" + result);
		}
		// After the result, four bytes are skipped unread before the 16-bit channel id. The return
		// value then adds that id's 2 bytes.
		new_offset += 4;

		_channelId = rb.get16MsbFirst(new_offset);
		return new_offset + 2;
	}

}
