/*
 * Reads a BER ENUMERATED result and throws unless it is 0, naming the error from McsLayer's table
 * when the code indexes it. The header's length is not used; exactly one value byte is read.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class McsResult {
	public static int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;

		BerHeader berHeader = new BerHeader();
		new_offset = berHeader.Extract(rb, new_offset, McsConnectInitialHeader.BER_TAG_ENUMERATED);
		int result = rb.get8(new_offset);
		new_offset += 1;
		// Expect 0 for all success

		if (result != 0) {
			if (result < McsLayer.resultCodeNames.length)
				throw new RdplibException(McsLayer.resultCodeNames[result]);
			else
				throw new RdplibException("T.125: Unexpected error code:" + result);
		}
		return new_offset;
	}

}
