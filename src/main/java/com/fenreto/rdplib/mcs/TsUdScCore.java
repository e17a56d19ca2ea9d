/*
 * Parses the server core data block: a 32-bit version, optionally followed by a 32-bit
 * clientRequestedProtocols value.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class TsUdScCore {
	public int _version = 0;
	int _clientRequestedProtocols = 0;

	public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException {
		int new_offset = offset;
		_version = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		// With length 4 only the version is read. With 8, both fields are read. Any other length
		// above 4, such as 6, throws.
		if (length > new_offset - offset) {
			if (4 != length - (new_offset - offset)) {
				throw new RdplibException("Incorrect length of the clientRequestedProtocols field in TS_UD_SC_CORE data block");
			}
			_clientRequestedProtocols = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
		}
		return new_offset;
	}
}
