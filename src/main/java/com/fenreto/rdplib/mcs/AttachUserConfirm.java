/*
 * Parses an MCS attach-user confirm. The first byte holds the PDU type in its upper six bits plus
 * a presence flag, the second byte holds the result, and an optional 16-bit user id follows.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class AttachUserConfirm {

	public int _userId = 0;

	public int Extract(ReceivingBuffer rb, int offset) throws RdplibException {

		int new_offset = offset;
		int code = rb.get8(new_offset);
		new_offset += 1;
		// For example, 0x2e gives 0x2e >> 2 = 11 with bit 0x02 set, so a user id is present.
		if (11 /* attachUserConfirm */ != (code >> 2))
			throw new RdplibException("Unexpected MCS domain PDU received with code: " + (code >> 2) + ", expected MCS Attach User Confirm PDU.");
		int result = rb.get8(new_offset);
		new_offset += 1;
		// A nonzero result throws, using the name table in McsLayer when the code indexes it.
		if (result != 0) {
			if (result < McsLayer.resultCodeNames.length)
				throw new RdplibException(McsLayer.resultCodeNames[result]);
			else
				throw new RdplibException("T.125: Unexpected error code:" + result);
		}
		// Without bit 0x02 no user id is read, and _userId keeps its previous value.
		if ((code & 0x02) != 0) {
			_userId = rb.get16MsbFirst(new_offset);
			new_offset += 2;
		}
		return new_offset;
	}
}
