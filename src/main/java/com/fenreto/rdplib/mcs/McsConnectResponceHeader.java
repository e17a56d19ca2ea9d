/*
 * Reads the MCS connect-response headers in wire order and stops at the server user data, keeping
 * that data's length in _datasize.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class McsConnectResponceHeader {

	public int _datasize = 0;

	public int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;

		// A single BerHeader is reused for every header, so only the last length read survives in
		// it. A failed result throws from McsResult.
		BerHeader berHeader = new BerHeader();

		// Server data is sent as a "user data" of Connect-Response PDU
		new_offset = berHeader.Extract(rb, new_offset, McsConnectInitialHeader.BER_TAGCONNECT_RESPONSE);

		// Result
		new_offset = McsResult.Extract(rb, new_offset);

		// ProviderProtocol
		new_offset = berHeader.Extract(rb, new_offset, McsConnectInitialHeader.BER_TAG_INTEGER);
		// Exactly one byte is skipped for the provider protocol value, whatever length its header
		// gives.
		new_offset += 1;

		// DefaultParameter
		new_offset = BerDomainParameters.Extract(rb, new_offset);

		// User Data
		new_offset = berHeader.Extract(rb, new_offset, McsConnectInitialHeader.BER_TAG_OCTET_STRING);
		// The returned offset points at the first byte of the user data.
		_datasize = berHeader._length;
		return new_offset;
	}

}
