/*
 * Writes a client cluster user-data block backwards: the session id first, then the flags in front
 * of it, then a TsUdHeader with type 0xC004 and the 8 bytes written here as its length argument.
 * Callers set the public _flags and _redirectedSessionID before calling Apply.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

public class TsUdCsCluster {
	
	public static final int REDIRECTION_VERSION4 = 0x0000000C;
	public static final int REDIRECTION_VERSION3 = 0x00000008;

	public static final int REDIRECTED_SESSIONID_FIELD_VALID = 0x00000002; // The redirectedSessionID field is valid
	public static final int REDIRECTION_SUPPORTED = 0x00000001; // Session redirection is supported
	
	public int _redirectedSessionID = 0;
	public int _flags = 0;

	public int Apply(SendingBuffer sb, int offset) {
		int new_offset = offset;

		new_offset += 4;
		sb.set32LsbFirst(new_offset, _redirectedSessionID);

		new_offset += 4;
		sb.set32LsbFirst(new_offset, _flags);

		// CS_CLUSTER header type
		return TsUdHeader.Apply(sb, new_offset, 0xC004, new_offset - offset);
	}

}
