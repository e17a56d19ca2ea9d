/*
 * Parses an MCS send-data indication up to its payload: type 26 in the top six bits of the first
 * byte (for example 0x68), then the user id, channel id, a flag byte and a PER length. The
 * returned offset is the start of the payload, which is _userDataSize bytes long.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

class SendDataIndication {
	int _channelId = 0;
	int _userId = 0;
	int _dataPriority = 0;
	int _segmentation = 0;
	int _userDataSize = 0;

	public int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;
		int code = rb.get8(new_offset);
		new_offset += 1;
		if (26 /* sendDataIndication */ != (code >> 2))
			throw new RdplibException("Incorrect MCS PDU receceived, expected SendDataIndication, received: " + (code >> 2));

		_userId = rb.get16MsbFirst(new_offset);
		new_offset += 2;
		_channelId = rb.get16MsbFirst(new_offset);
		new_offset += 2;

		int bit_field = rb.get8(new_offset);
		new_offset += 1;
		
		// Priority is the top two bits and segmentation the next two. The low four bits are
		// ignored.
		_dataPriority = (bit_field >> 6) & 3;
		_segmentation = (bit_field >> 4) & 3;
		int[] userDataSize = new int[1];
		new_offset = PerOctetStringHeader.Extract(rb, new_offset, userDataSize);
		_userDataSize = userDataSize[0];
		return new_offset;
	}

}
